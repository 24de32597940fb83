/*
 * Describes one file by name, path, size and upload time.
 */
package com.zalterio.airqualityly.model;

import com.google.gson.annotations.Expose;

/**
 * PDF文件实体类
 */
public class PdfFileModel {
    @Expose
    public String File_Name;
    @Expose
    public String File_Path;
    /**
     * A boxed Long stays null when the key is absent, so unboxing it to long would throw.
     */
    @Expose
    public Long File_Size;
    @Expose
    public String Upload_Time;
}
