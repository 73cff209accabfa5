/*
 * Lets the user browse the file tree given by FileListProvider, pick one file and queue it for
 * sending. The provider owns the current parent directory, the entry list and the sort settings.
 * This fragment asks the provider to move or reload and then tells the adapter to redraw. The
 * chosen path lives in selectedFilePath, where an empty string means nothing is selected. Sending
 * only writes GlobalParameter.file_name_to_be_sent and raises
 * GlobalParameter.request_send_file_to_pc for other code to act on.
 */
package com.mivolix.prezencam;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FileChooseFragment extends Fragment {

    private static final String TAG = "FileChooseFragment";

    private RecyclerView        mFileChooserRecycleView;
    private TextView            mParentPathTextView;
    private Button              mGotoRootButton;
    private Button              mGoUpperButton;
    private Button              mSendButton;
    /**
     * Adapter holding the list object that getFileList returned once in connectMCV; later moves
     * and reloads show up only through that same list.
     */
    private FileListAdapter     mFileListAdapter;
    private FileListProvider    mFileListProvider;
    /**
     * Row colour used to clear a highlight; taken from the list's background when that is a plain
     * colour, otherwise transparent.
     */
    private int                 default_background_color;
    /**
     * Full path of the highlighted file, or the empty string when none is selected; it is kept
     * when the user changes directory.
     */
    private String              selectedFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(" Select a File (Server)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_file_chooser, container, false);

        mFileChooserRecycleView = view.findViewById(R.id.file_chooser_recyclerView);
        mFileChooserRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        default_background_color = Color.TRANSPARENT;
        Drawable background = mFileChooserRecycleView.getBackground();
        if (background instanceof ColorDrawable) {
            default_background_color = ((ColorDrawable) background).getColor();
        }

        // Must run before the path label is set below, because it assigns mFileListProvider.
        connectMCV();

        mParentPathTextView = view.findViewById(R.id.parent_path_textView);
        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
        selectedFilePath = "";

        mGotoRootButton = view.findViewById(R.id.goRootButton);
        mGotoRootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation button updates the provider first, then the path label, then
                // redraws every row from the refreshed list.
                mFileListProvider.moveToRoot();
                mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                mFileListAdapter.notifyDataSetChanged();
            }
        });

        mGoUpperButton = view.findViewById(R.id.moveUpButton);
        mGoUpperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFileListProvider.moveToUpper();
                mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                mFileListAdapter.notifyDataSetChanged();
            }
        });

        mSendButton = view.findViewById(R.id.sendToPCButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending is allowed only in WiFi mode while run_state is true; otherwise the user
                // is told to connect.
                if(GlobalParameter.use_wifi_mode && GlobalParameter.run_state) {
                    if (selectedFilePath.equals("")){

                    }
                    // A pending request blocks a new one: request_send_file_to_pc stays true until
                    // other code clears it, and while it is true only the wait message appears.
                    if (GlobalParameter.request_send_file_to_pc || selectedFilePath.equals("")){
                        if(selectedFilePath.equals("")){
                            Toast.makeText(getContext(), "Please select a file before click SEND button", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getContext(), "Please wait until the current transfer finishes", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // The path is written before the flag is raised, so any code that sees the
                        // flag already finds the file name.
                        GlobalParameter.file_name_to_be_sent = selectedFilePath;
                        GlobalParameter.request_send_file_to_pc = true;
                    }
                }
                else{
                    Toast.makeText(getContext(), "To use this function, please connect with the ScreenOnPC Viewer using WiFi mode", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * RecyclerView adapter over the provider's list; the look and click handling of each row live
     * in FileNodeViewHolder.
     */
    private class FileListAdapter extends RecyclerView.Adapter<FileNodeViewHolder> {
        private List<FileNode> mFileNodeList;
        private FileNodeViewHolder mFileNodeViewHolder;
        public FileListAdapter(List<FileNode> mFileNodeList) {
            this.mFileNodeList = mFileNodeList;
        }

        @Override
        public FileNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            mFileNodeViewHolder = new FileNodeViewHolder(layoutInflater, parent);
            return mFileNodeViewHolder;
        }

        @Override
        public void onBindViewHolder(FileNodeViewHolder file_holder, int position) {
            FileNode file = mFileNodeList.get(position);
            file_holder.bind(file);
        }

        @Override
        public int getItemCount() {
            return mFileNodeList.size();
        }
    }

    /**
     * One row: a name with a prefix for its kind, the date and size text, and a click handler that
     * either selects a file or opens a directory.
     */
    private class FileNodeViewHolder extends RecyclerView.ViewHolder{
        private FileNode mFileNode;
        private TextView mFileNodeNameTextView;
        private TextView mFileNodeDateTextView;
        private TextView mFileNodeSizeTextView;

        public FileNodeViewHolder(LayoutInflater inflater, ViewGroup parent){
            super(inflater.inflate(R.layout.list_item_file_node, parent, false));

            mFileNodeNameTextView = itemView.findViewById(R.id.file_node_name_textView);
            mFileNodeDateTextView = itemView.findViewById(R.id.file_node_date_textView);
            mFileNodeSizeTextView = itemView.findViewById(R.id.file_node_size_textView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and count are read at click time so the loop below can skip this
                    // row while refreshing the rest.
                    int pos = getAdapterPosition();
                    int cnt = mFileListAdapter.getItemCount();
                    if(mFileNode.isFileIsFile()){
                        // Clicking the already selected file clears both the highlight and the
                        // stored path.
                        if (selectedFilePath.equals(mFileNode.getFilePath())){      // if user clicks previously selected item, unselect it
                            itemView.setBackgroundColor(default_background_color);
                            selectedFilePath = "";
                        }
                        else{                                                       // if user clicks a newly selected item, select this item
                            selectedFilePath = mFileNode.getFilePath();
                            itemView.setBackgroundColor(getResources().getColor(R.color.sop_orange));
                            // Rebinding every other row runs bind, which resets its background, so
                            // an earlier highlight disappears and only this row stays orange.
                            for(int i=0; i< cnt; i++){
                                if (i!=pos){
                                    mFileListAdapter.notifyItemChanged(i);
                                }
                            }

                        }
                    }
                    else{
                        // A directory click descends into that directory and redraws the list;
                        // selectedFilePath is left unchanged.
                        mFileListProvider.moveToLower(mFileNode);
                        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                        mFileListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Files get the prefix "- " and directories "+ "; the background is reset here, which is
         * what clears highlights when rows are rebound, and only the selected file is highlighted.
         */
        public void bind(FileNode fileNode){
            mFileNode = fileNode;
            if(mFileNode.isFileIsFile())
                mFileNodeNameTextView.setText("- "+mFileNode.getFileName());
            else
                mFileNodeNameTextView.setText("+ "+mFileNode.getFileName());
            mFileNodeDateTextView.setText(mFileNode.getFileDate());
            mFileNodeSizeTextView.setText(mFileNode.getFileSize());
            itemView.setBackgroundColor(default_background_color);
            if (selectedFilePath.equals(mFileNode.getFilePath()))
                itemView.setBackgroundColor(getResources().getColor(R.color.sop_orange));
        }

    }

    /**
     * Gets the provider through FileListProvider.get and wires its current list into a new
     * adapter; called once from onCreateView.
     */
    private void connectMCV(){
        mFileListProvider = FileListProvider.get(getActivity());
        List<FileNode> fileNodeList = mFileListProvider.getFileList();
        mFileListAdapter = new FileListAdapter(fileNodeList);
        mFileChooserRecycleView.setAdapter(mFileListAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.file_chooser_option_menu, menu);
    }

    // sort_type: 0 = name, 1 = date, 2 = size; sort_order is toggled between 0 and 1
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Choosing the current sort key again flips sort_order between 0 and 1. Choosing a
            // different key sets order 0 for name and 1 for size or date. Example: with sort_type
            // 2, choosing name sets order 0, and choosing name again sets order 1.
            case R.id.menu_item_file_sort_name:
                if (mFileListProvider.sort_type == 0) {
                    if(mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                }
                else
                    mFileListProvider.sort_order = 0;
                mFileListProvider.sort_type = 0;
                // The new settings take effect only through reloadFileList; the adapter is then
                // told that the whole list changed.
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_item_file_sort_size:
                if (mFileListProvider.sort_type == 2) {
                    if(mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                }
                else
                    mFileListProvider.sort_order = 1;
                mFileListProvider.sort_type = 2;
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_item_file_sort_date:
                if (mFileListProvider.sort_type == 1) {
                    if(mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                }
                else
                    mFileListProvider.sort_order = 1;
                mFileListProvider.sort_type = 1;
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
