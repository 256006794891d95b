/*
 * Holds shared values in static, non-final fields: file suffixes and an index name set here, and
 * path and name fields that start empty and any code can reassign.
 */
package com.miritor.vangoghpaintingcoloring;

public class Constants {
    public static String VERSION = "versionhd";
    public static String bookPath = "";
    public static String pagePath = "";
    public static String outputPath = "";
    public static String saveSuffix = ".tpsvangoghpaintingcoloring";
    public static String templateSuffix = ".coloringbookTemplate";
    public static String outlineSuffix = ".coloringbookOutline";
    public static String indexName = "ImageIndex";

    public static String imagePath = "";
    public static String imageName = "";
    public static boolean isSet = false;

}
