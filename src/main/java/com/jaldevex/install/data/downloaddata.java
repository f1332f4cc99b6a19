/*
 * Holds one game listing and its download or install state as public mutable fields, which the
 * search and task screens and the download manager read and write directly. addObbPath builds the
 * list of OBB paths used at install time, and tryToGameItemData converts the record into a
 * GameItemData. Both screens fill it from search JSON, and the download manager's task list hands
 * it back with updated downtype, progress and file path.
 */
package com.jaldevex.install.data;

import android.graphics.Bitmap;

import java.util.regex.Matcher;

import app.net.api.ApiUrlBuilder;
import app.base.install.InstallHelper;

public class downloaddata {
    public String name;                     //名称
    public String img = "";                 //图像地址
    public Bitmap bmpimg = null;            //图像
    public String version;                  //版本
    public String filesize;                 //大小
    public String downurl;                  //apk直链
    public String packagename;              //对应的包名
    /**
     * The search screen resets any positive value here to 0 once the download manager no longer
     * has a task with this downurl. The task screen sets it to 3, 4 or 5 around installs.
     */
    public int downtype = 0;
    /*下载状态或安装状态*/
    public int versioncode;                 //对应的版本号
    public String filepath = "";            //下载后所在的路径
    public float fdownprogress = 0;         //下载进度
    public float lsize = 0;                 //实际下载的大小
    public String gameid = "";              //游戏ID
    public String filetype;                 //文件类型
    public String tags;                     //标签
    public String type;                     //分类
    public String android_version;          //支持的手机版本
    public int id;
    /**
     * Null until the first addObbPath call. Each append grows it by exactly one slot. The task
     * screen passes it with filepath to InstallHelper.installFile.
     */
    public String[] obbPaths;
    
    
    //同类obb版本号更高时替换旧路径，否则追加到末尾
    public downloaddata addObbPath(String newObbPath) {
        if (obbPaths != null) {
            for (int i = 0; i < obbPaths.length; i++) {
                String oldObbPath = obbPaths[i];
                boolean shouldCover = false;
                
                Matcher mainNewMatcher = InstallHelper.mainObbPattern.matcher(newObbPath);
                Matcher mainOldMatcher = InstallHelper.mainObbPattern.matcher(oldObbPath);
                if (mainNewMatcher.find() && mainOldMatcher.find()) {
                    if (Integer.parseInt(mainNewMatcher.group(1)) > Integer.parseInt(mainOldMatcher.group(1))) {
                        shouldCover = true;
                    }
                } else {
                    Matcher patchNewMatcher = InstallHelper.patchObbPattern.matcher(newObbPath);
                    Matcher patchOldMatcher = InstallHelper.patchObbPattern.matcher(oldObbPath);
                    if (patchNewMatcher.find() && patchOldMatcher.find()) {
                        if (Integer.parseInt(patchNewMatcher.group(1)) > Integer.parseInt(patchOldMatcher.group(1))) {
                            shouldCover = true;
                        }
                    }
                }
                
                if (shouldCover) {
                    obbPaths[i] = newObbPath;
                    // Only the first older entry found is replaced, and later entries are not
                    // examined.
                    return this;
                }
            }
            
            // Reached only when nothing was replaced. The array is copied into one that is one
            // slot longer, leaving that slot free for the shared assignment below.
            String[] newObbPaths = new String[obbPaths.length + 1];
            System.arraycopy(obbPaths, 0, newObbPaths, 0, obbPaths.length);
            obbPaths = newObbPaths;
        } else {
            obbPaths = new String[1];
        }
        // On both the null and the growth paths, the last slot is the one still empty here.
        obbPaths[obbPaths.length - 1] = newObbPath;
        return this;
    }
    
    
    /**
     * Returns null rather than throwing when the GameItemData constructor or
     * ApiUrlBuilder.parseSizeToBytes fails on filesize, so callers must check for null. The parsed
     * size is cast to long.
     */
    public GameItemData tryToGameItemData() {
        try {
            return new GameItemData(gameid,img,name,type,(long) ApiUrlBuilder.parseSizeToBytes(filesize),tags,downurl,android_version);
        } catch (Exception e) {
            return null;
        }
    }
    
    
}
