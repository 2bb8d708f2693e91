/*
 * Declares a source that supplies the command buffer to be printed.
 */
package com.syrovia.printer;

import com.syrovia.data.PrintData;

public interface DataSourceProvider {
	PrintData.CommandBuffer getDataSource();
}
