/*
 * Lists the visible entries of one directory on external storage, keeps a stack of the directories
 * entered below the storage root, and sorts the listing by name, modification date or size. A
 * single shared instance holds this state: the top of the stack is the current directory, and one
 * list object is cleared and refilled on every navigation. A view that kept the reference from
 * getFileList therefore sees the new contents once it is told the data changed. moveToRoot runs in
 * the constructor, so the stack is never empty and getParentFileNode always has an entry.
 * sort_type and sort_order are read at each comparison, so a change takes effect on the next load.
 */
package com.mivolix.prezencam;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListProvider {

    /**
     * Created lazily by get; the Context argument is passed on, but the constructor does not use
     * it.
     */
    private static FileListProvider sFileListProvider;

    private final File rootPath = new File("" + Environment.getExternalStorageDirectory());
    /**
     * Stack of entered directories, with the root at index 0 and the current directory last.
     */
    private List<FileNode> fileNodeHierarchyList = new ArrayList<FileNode>();
    /**
     * Entries of the current directory; the same instance is reused for every load and handed out
     * by getFileList, never replaced.
     */
    private List<FileNode> fileNodeGroupList = new ArrayList<FileNode>();
    private FileNode rootFileNode = new FileNode(rootPath);

    private static final String TAG = "FileListProvider";

    /**
     * These are public so the fragment's menu can set them directly; a sort_type outside 0 to 2
     * makes the comparator return 0 for every pair.
     */
    public int sort_type = 1;  // 0 = name, 1 = date, 2 = size
    public int sort_order = 1; // 0 = ascending, 1 = descending

    /**
     * Not synchronized; the first caller creates the instance, and later callers get the same one
     * whatever Context they pass.
     */
    public static FileListProvider get(Context context) {
        if (sFileListProvider == null) {
            sFileListProvider = new FileListProvider(context);
        }
        return sFileListProvider;
    }


    private FileListProvider(Context context)
    {
        moveToRoot();
    }


    /**
     * Returns the live list, not a copy: later loads change its contents in place.
     */
    public List<FileNode> getFileList()
    {
        return fileNodeGroupList;
    }


    /**
     * Copies each node through FileNode.clone, so the caller's list is unaffected by later loads;
     * a node whose clone throws is skipped without notice, so the result can be shorter than the
     * listing.
     */
    public List<FileNode> getFileListClone(){
        List<FileNode> fileNodeGroupListClone = new ArrayList<FileNode>();
        fileNodeGroupListClone.clear();
        if (!fileNodeGroupList.isEmpty()) {
            for (int i = 0; i < fileNodeGroupList.size(); i++) {
                try {
                    fileNodeGroupListClone.add((FileNode) fileNodeGroupList.get(i).clone());
                } catch (CloneNotSupportedException ex) {
                }
            }
        }
        return fileNodeGroupListClone;
    }


    public FileNode getParentFileNode()
    {
        // Top of the stack; moveToRoot and moveToUpper always leave at least the root in the
        // stack, so this index is never -1.
        return fileNodeHierarchyList.get(fileNodeHierarchyList.size()-1);
    }


    /**
     * Pushes the node as given, without checking that it is a directory; loadFileList then calls
     * mkdirs on its path.
     */
    public void moveToLower(FileNode selectedFileNode){
        fileNodeHierarchyList.add(selectedFileNode);
        loadFileList(getParentFileNode(), fileNodeGroupList);
    }


    public void moveToLowerWithName(String selectedFileNodeName){
        FileNode selectedFileNode = null;
        // The first entry whose name equals the argument exactly wins; if none matches, the stack
        // and the listing stay as they were.
        for(int i=0;i<fileNodeGroupList.size();i++) {
            if (fileNodeGroupList.get(i).getFileName().equals(selectedFileNodeName)) {
                selectedFileNode = fileNodeGroupList.get(i);
                break;
            }
        }
        if(selectedFileNode != null) {
            fileNodeHierarchyList.add(selectedFileNode);
            loadFileList(getParentFileNode(), fileNodeGroupList);
        }
    }


    public void moveToUpper(){
        // The root entry is never popped: at the root this does nothing and the listing is not
        // reloaded.
        if(fileNodeHierarchyList.size() > 1) {
            fileNodeHierarchyList.remove(fileNodeHierarchyList.size()-1);
            loadFileList(getParentFileNode(), fileNodeGroupList);
        }
    }


    public void moveToRoot(){
        // Clearing first drops the whole path, so afterwards the stack holds only the root.
        fileNodeHierarchyList.clear();
        fileNodeHierarchyList.add(rootFileNode);
        loadFileList(getParentFileNode(), fileNodeGroupList);
    }


    public void reloadFileList(){
        // reload current directory
        loadFileList(getParentFileNode(), fileNodeGroupList);
    }


    /**
     * Works on any list passed in, but this class always passes fileNodeGroupList.
     */
    public void loadFileList(final FileNode parentFileNode, List<FileNode> groupList)
    {
        File rPath = new File(parentFileNode.getFilePath());

        try
        {
            // Creates the directory and any missing parents when absent, so the exists check below
            // normally passes; a SecurityException here is only logged, and the check below
            // decides what happens.
            rPath.mkdirs();
        }
        catch(SecurityException ex)
        {
            Log.e(TAG, "unable to write on the sd card ");
        }

        if(rPath.exists())
        {
            // Keeps entries that are regular files or directories and are not hidden.
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
                }
            };

            // Cleared only after the directory is confirmed to exist, so for a missing path the
            // old listing stays in place.
            groupList.clear();

            String fileList[] = rPath.list(filter);
            // File.list returns null on an I/O error; the list then stays empty and nothing is
            // sorted.
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // Builds each child from the absolute directory path, a "/" and the entry
                    // name.
                    File sel = new File(rPath.getAbsolutePath() + "/" + fileList[i]);
                    groupList.add(new FileNode(sel));
                }

                Collections.sort(groupList, new Comparator<FileNode>() {
                    public int compare(FileNode node1, FileNode node2) {

                        switch(sort_type){
                            case 0: //sort by name
                            {
                                String node1Name = node1.getFileName();
                                String node2Name = node2.getFileName();

                                if(sort_order == 0){ // ascending
                                    // By name, ascending puts directories before files and sorts
                                    // each group A to Z ignoring case; descending reverses both,
                                    // putting files first and sorting Z to A.
                                    if( (node1.isFileIsFile()  && node2.isFileIsFile())
                                            || (!node1.isFileIsFile() && !node2.isFileIsFile()) )
                                        return node1Name.compareToIgnoreCase(node2Name);
                                    else if(node1.isFileIsFile() && !node2.isFileIsFile())
                                        return 1;
                                    else
                                        return -1;
                                }
                                else{ // descending
                                    if( (node1.isFileIsFile()  && node2.isFileIsFile())
                                            || (!node1.isFileIsFile() && !node2.isFileIsFile()) )
                                        return node2Name.compareToIgnoreCase(node1Name);
                                    else if(node1.isFileIsFile() && !node2.isFileIsFile())
                                        return -1;
                                    else
                                        return 1;
                                }
                            }

                            case 1: //sort by mod. date
                            {
                                // The date strings use the fixed-width year-month-day hour:minute
                                // pattern, so comparing them as text orders them in time. Files
                                // and directories are mixed together, and entries modified within
                                // the same minute compare equal.
                                String nGroup1Date = node1.getFileDate();
                                String nGroup2Date = node2.getFileDate();

                                if(sort_order == 0) // ascending
                                    return nGroup1Date.compareToIgnoreCase(nGroup2Date);
                                else
                                    return nGroup2Date.compareToIgnoreCase(nGroup1Date);
                            }

                            case 2: //sort by size
                            {
                                long node1Size = node1.getFileSizeLong();
                                long node2Size = node2.getFileSizeLong();

                                if(sort_order == 0) { // ascending
                                    // By size, files compare by byte length and directories, whose
                                    // stored length is 0, compare by name; ascending puts
                                    // directories first, and descending puts files first with the
                                    // largest on top.
                                    if( (node1.isFileIsFile()  && node2.isFileIsFile()) )
                                        return Long.compare(node1Size, node2Size);
                                    else if( (!node1.isFileIsFile() && !node2.isFileIsFile()) )
                                        return node1.getFileName().compareToIgnoreCase(node2.getFileName());
                                    else if(node1.isFileIsFile() && !node2.isFileIsFile())
                                        return 1;
                                    else
                                        return -1;
                                }
                                else{ // descending
                                    if( (node1.isFileIsFile()  && node2.isFileIsFile()) )
                                        return Long.compare(node2Size, node1Size);
                                    else if( (!node1.isFileIsFile() && !node2.isFileIsFile()) )
                                        return node2.getFileName().compareToIgnoreCase(node1.getFileName());
                                    else if(node1.isFileIsFile() && !node2.isFileIsFile())
                                        return -1;
                                    else
                                        return 1;

                                }
                            }
                        }
                        // Reached only for a sort_type outside 0 to 2; every pair is then equal,
                        // and the stable sort keeps the order returned by File.list.
                        return 0;
                    }
                });
            }

        }
        else
        {
            Log.e(TAG, "path does not exist");
        }

    }

}
