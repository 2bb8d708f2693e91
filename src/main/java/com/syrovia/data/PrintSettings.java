/*
 * Turns optional print settings in a Bundle into a buffer of command packets, followed by the data
 * source's packets. Each key whose value is present and in range adds one command under its own
 * type code. Missing keys read as -1 and are skipped.
 */
package com.syrovia.data;

import android.os.Bundle;

import com.syrovia.printer.DataSourceProvider;

public final class PrintSettings
{
    private PrintCommands.CommandBuffer commands = new PrintCommands.CommandBuffer();

    public PrintSettings(DataSourceProvider dataSource, Bundle bundle)
    {
        if (bundle != null)
        {
            int nValue = bundle.getInt("PRINT_DENSITY", -1);
            // Only values that fit in one unsigned byte are sent, so the -1 of a missing key fails
            // this check.
            if (nValue >= 0 && nValue <= 0xFF)
            {
                commands.add((byte) 67, (byte) nValue);
            }

            nValue = bundle.getInt("PRINT_SPEED", -1);
            if (nValue >= 0 && nValue <= 0xFF)
            {
                commands.add((byte) 68, (byte) nValue);
            }

            nValue = bundle.getInt("GAP_TYPE", -1);
            if (nValue >= 0 && nValue <= 0xFF)
            {
                commands.add((byte) 66, (byte) nValue);
            }

            nValue = bundle.getInt("GAP_LENGTH_01MM", -1);
            if (nValue >= 0)
            {
                // Values up to 0x3FFF use the one- or two-byte compact form. Larger ones are
                // capped at 0x3FFFFF and sent as three bytes with 0xC0 in the first, so 20000
                // (0x4E20) becomes C0 4E 20.
                if (nValue > 0x3FFF)
                {
                    nValue = Math.min(nValue, 0x3FFFFF);
                    byte[] buffer = new byte[] { (byte) (0xC0 | (nValue >>> 16)),
                            (byte) (nValue >>> 8), (byte) (nValue) };
                    commands.add(new DataPacket((byte) 69, buffer));
                } else
                {
                    commands.add(new DataPacket((byte) 69, (short) nValue, true));
                }
            }

            nValue = bundle.getInt("MOTOR_MODE", -1);
            if (nValue >= 0 && nValue <= 0xFF)
            {
                commands.add((byte) 71, (byte) nValue);
            }
        }

        // The data source's commands come after all settings.
        commands.add(dataSource.getDataSource());
    }

    public final PrintCommands.CommandBuffer getCommands()
    {
        // Returns null rather than an empty buffer, telling the caller there is nothing to send.
        return commands.isEmpty() ? null : commands;
    }
}
