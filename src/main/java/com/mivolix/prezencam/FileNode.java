/*
 * Captures a file's path, name, modification time, kind and size once, at construction, and keeps
 * ready-formatted strings for display and sorting. Nothing is re-read from disk afterwards except
 * by isFileImage, which opens the file on each call. The setters change only the stored values,
 * never the file.
 */
package com.mivolix.prezencam;

import android.graphics.BitmapFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNode implements Cloneable {

    private String filePath;
    private String fileName;
    private String fileDate;
    private String fileDate_sec;
    private Date   fileDateRaw;
    private String fileSize;
    private long   fileSizeLong;
    private boolean fileIsFile;

    private static final String TAG = "FileNode";


    // dates are printed according to following patterns.
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final DateFormat df_sec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Built from a pattern alone, so it uses the default locale's symbols and the decimal mark
     * follows the device's locale.
     */
    DecimalFormat dec = new DecimalFormat("0.00");

    public FileNode(File file){
        filePath = file.getAbsolutePath();
        fileName = file.getName();
        // File.lastModified returns 0 when the time cannot be read, which formats as the start of
        // the epoch in the local time zone.
        fileDateRaw = new Date(file.lastModified());
        fileDate = df.format(fileDateRaw);
        fileDate_sec = df_sec.format(fileDateRaw);
        fileIsFile = file.isFile();
        if(fileIsFile) {
            fileSizeLong = file.length();
            // Units step at 1024. 1,572,864 bytes is 1536 KB and 1.50 MB, shown as "1.50 MB"; 2048
            // bytes shows "2.00 KB"; exactly 1024 bytes is not above 1 KB and shows "1024 Byte",
            // so the int cast only ever sees values up to 1024.
            double fileSizeDouble = fileSizeLong / (1024.0);
            double fileSizeDoubleM = fileSizeDouble/ (1024.0);

            if(fileSizeDoubleM > 1){
                fileSize = dec.format(fileSizeDoubleM).concat(" MB");
            }
            else if(fileSizeDouble > 1){
                fileSize = dec.format(fileSizeDouble).concat(" KB");
            }
            else{
                fileSize = Integer.toString((int)fileSizeLong) + " Byte" ;
            }
        }
        else {
            // Directories carry size 0 and an empty size string; the size sort relies on this when
            // it orders directories by name instead.
            fileSizeLong = 0;
            fileSize = "";
        }
    }


    /**
     * Object.clone copies the fields as they are; the class implements Cloneable, so the declared
     * exception is not raised here.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getFileDateRaw() {
        return fileDateRaw;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileDateSec() {
        return fileDate_sec;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public boolean isFileIsFile() {
        return fileIsFile;
    }

    public void setFileIsFile(boolean fileIsFile) {
        this.fileIsFile = fileIsFile;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSizeLong() {
        return fileSizeLong;
    }

    public void setFileSizeLong(long fileSizeLong) {
        this.fileSizeLong = fileSizeLong;
    }


    public boolean isFileImage(){
        BitmapFactory.Options opt= new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read and no bitmap is returned; outWidth
        // and outHeight are -1 when the file cannot be decoded.
        BitmapFactory.decodeFile(filePath, opt);
        if(opt.outWidth != -1 && opt.outHeight != -1)
            return true;
        else
            return false;
    }


    public boolean isFileMp4(){
        // MP4
        int dotIndex = fileName.lastIndexOf(".");
        if(dotIndex < 0)
            return false;
        // The extension includes the dot and must match exactly: "clip.MP4" is not treated as MP4,
        // and a name with no dot is never MP4.
        String extension = fileName.substring(dotIndex);
        if(extension.equals(".mp4")) {
            return true;
        }

        return false;
    }


    public boolean isFilePdf(){
        // PDF
        int dotIndex = fileName.lastIndexOf(".");
        if(dotIndex < 0)
            return false;
        String extension = fileName.substring(dotIndex);
        // Only an all-lowercase or all-uppercase ".pdf" matches; ".Pdf" does not.
        if(extension.equals(".pdf") || extension.equals(".PDF") ) {
            return true;
        }

        return false;
    }


}
