/*
 * Copies a file out of the APK assets into an app-private directory and returns its absolute path,
 * reusing an existing copy on later calls. getCachedPath always goes through the fonts branch.
 * resolvePath picks the directory and the getDir mode from the mode code, and copyAssetToFile does
 * the copy through a temporary file. A failure at any step yields null rather than an exception.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** 资源文件管理 */
public abstract class AssetFiles
{
    private static Logger logger = Logger.get("DzCommon");

    // 将 assets 中的 filename 克隆到私有 fonts 目录下，返回实际文件路径
    public static String getCachedPath(String filename, int type)
    {
        // Every call resolves under the fonts directory, so "ui/a.ttf" maps to <fonts
        // dir>/ui/a.ttf.
        return resolvePath(null, filename, 5601);
    }

    /**
     * 将 assets 中的 filename 克隆到私有目录的同相对路径下，返回实际文件路径。
     *
     * @param context      未使用，始终使用应用上下文
     * @param filename     assets 中的相对路径
     * @param fileBaseMode 0：assets 目录；5601：fonts 目录；其它：assets_pub 目录，并作为 getDir 的模式
     * @return 实际文件路径，失败时返回 null
     */
    private static String resolvePath(Context context, String filename, int fileBaseMode)
    {
        if (TextUtils.isEmpty(filename)) return null;

        Context activity = BaseApplication.getContext();
        if (null == activity) return null;

        String dir = "";
        int mode = fileBaseMode;
        if (fileBaseMode != 0)
        {
            switch (fileBaseMode)
            {
            case 5601:
                dir = "fonts";
                // Fonts always pass mode 0 (private) to getDir, unlike the default branch, where
                // the caller's code doubles as the mode.
                mode = 0;
                break;

            default:
                dir = "assets_pub";
                break;
            }
        }
        else
        {
            dir = "assets";
        }

        String privatePath;
        // Only the getDir lookup runs under the class lock; a getDir exception gives null.
        synchronized (AssetFiles.class)
        {
            try
            {
                privatePath = activity.getDir(dir, mode).getAbsolutePath();
            }
            catch (Exception e)
            {
                return null;
            }
        }
        String filePath = PathUtils.withTrailingSeparator(privatePath) + filename;

        return copyAssetToFile(activity, filename, filePath);
    }

    private static String copyAssetToFile(Context context, String assetName, String filePath)
    {
        if (TextUtils.isEmpty(assetName)) return null;
        // An existing target counts as a finished copy and is returned without reading the asset.
        if (FileUtils.exists(filePath)) return filePath;
        InputStream is = null;
        if (context == null) context = BaseApplication.getContext();
        if (null == context) return null;
        // The asset is written to "<path>.tmp" and renamed only after a complete write, so an
        // interrupted copy leaves nothing at filePath for the exists check above to treat as
        // finished.
        String tempFilePath = filePath + ".tmp";
        try
        {
            is = context.getAssets().open(assetName);
            if (!FileUtils.writeStream(is, tempFilePath))
            {
                FileUtils.delete(tempFilePath);
                return null;
            }
            else
            {
                File newFile = new File(tempFilePath);
                newFile.renameTo(new File(filePath));
                return filePath;
            }
        }
        catch (IOException e)
        {
            // On an open or read failure, the partial temp file is removed and null is returned.
            logger.debug("DzAssets.getClonedFile(%s) failed for %s", assetName, e.toString());
            FileUtils.delete(tempFilePath);
            return null;
        }
        finally
        {
            try
            {
                // The stream is closed on every path, including the returns inside the try.
                if (is != null) is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
