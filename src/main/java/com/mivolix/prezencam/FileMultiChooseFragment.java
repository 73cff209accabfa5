/*
 * Shows the current directory from the shared FileListProvider in a scrolling list. Tapping a
 * directory enters it, and tapping a file adds its path to a selection or removes it. The send
 * button hands the selected paths, one at a time, to shared GlobalParameter flags. The adapter
 * wraps the provider's live listing, so every navigation or sort calls the provider first, then
 * refreshes the path label, notifies the adapter and clears the selection. bind rebuilds each
 * row's highlight from the selection because rows are recycled, and the background task
 * coordinates with other code only through GlobalParameter fields.
 */
package com.mivolix.prezencam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FileMultiChooseFragment extends Fragment {

    private RecyclerView       mFileChooserRecycleView;
    private FileListAdapter    mFileListAdapter;
    private FileListProvider   mFileListProvider;
    private TextView           mParentPathTextView;
    private Button mGoUpperButton;
    private Button mGotoRootButton;
    private Button mSendButton;
    private String             selectedFilePath;
    private List<String>       selectedFilePathList;

    /**
     * Background color of the list itself, read in onCreateView; rows are painted with it to undo
     * a highlight.
     */
    private int default_background_color = 0;

    private static final String TAG = "FileMultiChooseFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);


        getActivity().setTitle(" File Transfer to PC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_multi_chooser, parent, false);

        mFileChooserRecycleView = v.findViewById(R.id.file_chooser_recyclerView);
        mFileChooserRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // read current background color
        default_background_color = 0;
        // Only a ColorDrawable background yields a color; otherwise the value stays 0, which as a
        // color is fully transparent.
        Drawable background = mFileChooserRecycleView.getBackground();
        if (background instanceof ColorDrawable)
            default_background_color = ((ColorDrawable) background).getColor();

        // Must run before the path label is set, because it assigns the mFileListProvider that the
        // label reads.
        connectMCV();

        mParentPathTextView = v.findViewById(R.id.parent_path_textView);
        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());

        // Recreated on every view creation, so a rebuilt view starts with nothing selected.
        selectedFilePath = "";
        selectedFilePathList = new ArrayList<String>();

        mGotoRootButton = v.findViewById(R.id.goRootButton);
        mGotoRootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to root directory
                mFileListProvider.moveToRoot();
                mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                mFileListAdapter.notifyDataSetChanged();
                // Selected paths belong to the directory just left, so they are dropped after
                // every navigation.
                selectedFilePathList.clear();
            }
        });

        mGoUpperButton = v.findViewById(R.id.moveUpButton);
        mGoUpperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to the upper path
                mFileListProvider.moveToUpper();
                mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                mFileListAdapter.notifyDataSetChanged();
                selectedFilePathList.clear();
            }
        });

        mSendButton = v.findViewById(R.id.sendToPCButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sending needs both use_wifi_mode and run_state set. A tap while a request is
                // still pending, or with nothing selected, does nothing and shows no message.
                if(GlobalParameter.use_wifi_mode && GlobalParameter.run_state) {
                    // Passes a copy of the selection, so navigating or deselecting while the
                    // files are sent does not change what the task sends.
                    if(!GlobalParameter.request_send_file_to_pc && selectedFilePathList.size() > 0)
                        new RequestSendFilesTask().execute(new ArrayList<String>(selectedFilePathList));
                }
                else{
                    Toast.makeText(getContext(), "To use this function, please connect" +
                            " with the ScreenOnPC Viewer using WiFi mode", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return v;
    }


    private void connectMCV(){
        // The adapter keeps the provider's list reference, so it shows whatever the provider's
        // last load put there.
        mFileListProvider = FileListProvider.get(getActivity());
        List<FileNode> fileNodeList = mFileListProvider.getFileList();
        mFileListAdapter = new FileListAdapter(fileNodeList);
        mFileChooserRecycleView.setAdapter(mFileListAdapter);
    }


    //***********  Menu Handlers ******************
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.file_chooser_option_menu, menu);
    }

    // handler for option menu.
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {

            // Tapping the active sort toggles its order. Switching to another sort starts in
            // descending order for date and size and in ascending order for name. For example,
            // with date descending active, choosing date gives date ascending, and choosing size
            // next gives size descending.
            case R.id.menu_item_file_sort_date:
                // sort by mod. date
                if(mFileListProvider.sort_type == 1){
                    if(mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                }
                else
                    mFileListProvider.sort_order = 1; // descending

                mFileListProvider.sort_type = 1;

                // reloadFileList re-reads the directory and sorts with the new settings before the
                // adapter is notified.
                mFileListProvider.reloadFileList();

                mFileListAdapter.notifyDataSetChanged();

                break;


            case R.id.menu_item_file_sort_size:
                // sort by size
                if(mFileListProvider.sort_type == 2){
                    if(mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                }
                else
                    mFileListProvider.sort_order = 1; // descending

                mFileListProvider.sort_type = 2;

                mFileListProvider.reloadFileList();

                mFileListAdapter.notifyDataSetChanged();

                break;


            case R.id.menu_item_file_sort_name:
                // sort by name
                if(mFileListProvider.sort_type == 0){
                    if(mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                }
                else
                    mFileListProvider.sort_order = 0; // ascending

                mFileListProvider.sort_type = 0;

                mFileListProvider.reloadFileList();

                mFileListAdapter.notifyDataSetChanged();

                break;


        }
        // Always returns the superclass result, even for the three sort items handled here.
        return super.onOptionsItemSelected(menuItem);
    }
    //*************************************************************




    // View holder for FileNode
    private class FileNodeViewHolder extends RecyclerView.ViewHolder{

        private ImageView   mFileNodeThumbnailImageView;
        private TextView    mFileNodeNameTextView;
        private TextView    mFileNodeDateTextView;
        private TextView    mFileNodeSizeTextView;

        /**
         * The node most recently bound; the click listener reads it, so a tap always acts on the
         * row's current content.
         */
        private FileNode    mFileNode;

        public FileNodeViewHolder(LayoutInflater inflater, ViewGroup container){
            super(inflater.inflate(R.layout.list_item_file_node_thumbnail, container, false));

            mFileNodeThumbnailImageView = itemView.findViewById(R.id.file_node_thumbnail_imageView);
            mFileNodeNameTextView       = itemView.findViewById(R.id.file_node_name_textView);
            mFileNodeDateTextView       = itemView.findViewById(R.id.file_node_date_textView);
            mFileNodeSizeTextView       = itemView.findViewById(R.id.file_node_size_textView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int holderPos = FileNodeViewHolder.this.getAdapterPosition();
                    int listSize = mFileListAdapter.getItemCount();

                    // Files are toggled by path: a path already present is removed and its row
                    // unhighlighted, otherwise it is added and highlighted. Tapping the same row
                    // twice leaves the selection as it was.
                    if( mFileNode.isFileIsFile() ) {
                        // toggle selection
                        boolean found = false;
                        for(int i=0;i<selectedFilePathList.size();i++)
                            if( selectedFilePathList.get(i).equals(mFileNode.getFilePath()) )
                            {
                                found = true;
                                itemView.setBackgroundColor(default_background_color);
                                selectedFilePathList.remove(i);
                                break;
                            }

                        if(!found) {
                            selectedFilePathList.add(mFileNode.getFilePath());
                            itemView.setBackgroundColor(getResources().getColor(R.color.sop_song_blue_trans));
                        }
                        return;
                    }
                    else{
                        // Directories are entered instead of selected, which reloads the shared
                        // listing in place.
                        mFileListProvider.moveToLower(mFileNode);
                        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                        mFileListAdapter.notifyDataSetChanged();
                        selectedFilePathList.clear();
                    }

                }
            });

        }


        public void bind(FileNode fileNode){
            mFileNode = fileNode;
            // Directories show "+ " before the name and ">" in the size column; files show their
            // formatted size.
            if(mFileNode.isFileIsFile())
                mFileNodeNameTextView.setText(mFileNode.getFileName());
            else
                mFileNodeNameTextView.setText("+ " +mFileNode.getFileName());

            // The date shown is FileNode's minute-resolution string.
            mFileNodeDateTextView.setText(mFileNode.getFileDate());

            if(mFileNode.isFileIsFile())
                mFileNodeSizeTextView.setText(mFileNode.getFileSize());
            else
                mFileNodeSizeTextView.setText(">");

            // Reset background color
            itemView.setBackgroundColor(default_background_color);

            // if selected, then highlight
            for(int i=0;i<selectedFilePathList.size();i++)
                if( selectedFilePathList.get(i).equals(mFileNode.getFilePath()) )
                {
                    // Recycled holders can still carry an earlier row's color, which is why the
                    // color is reset before the match test.
                    itemView.setBackgroundColor(getResources().getColor(R.color.sop_song_blue_trans));
                }


            // thumbnail
            if(mFileNode.isFileIsFile()) {
                // isFileImage tries a bounds-only decode, so any file BitmapFactory can read
                // counts as an image, whatever its name.
                if(mFileNode.isFileImage())
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at one eighth of the width and height, one sixty-fourth of the
                    // pixels: a 4000 by 3000 photo becomes 500 by 375.
                    options.inSampleSize = 8;
                    Bitmap b = BitmapFactory.decodeFile(mFileNode.getFilePath(), options);
                    mFileNodeThumbnailImageView.setImageBitmap(b);
                }
                else if(mFileNode.isFileMp4()){
                    // Chosen by the .mp4 extension only; createVideoThumbnail can return null,
                    // which leaves the image view empty.
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mFileNode.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    mFileNodeThumbnailImageView.setImageBitmap(thumbnail);
                }
                else if(mFileNode.isFilePdf()){
                    // Every branch sets an image, so a recycled row never keeps an earlier
                    // thumbnail.
                    mFileNodeThumbnailImageView.setImageResource(android.R.color.transparent);
                }
                else {
                    mFileNodeThumbnailImageView.setImageResource(android.R.color.transparent);
                }
            }
            else {
                mFileNodeThumbnailImageView.setImageResource(android.R.color.transparent);
            }
        }
    }



    // Adapter
    private class FileListAdapter extends RecyclerView.Adapter<FileNodeViewHolder>{

        private FileNodeViewHolder mFileNodeViewHolder;

        private List<FileNode> mFileNodeList;

        public FileListAdapter(List<FileNode> fileNodeList){
            super();
            // Keeps the caller's list itself, so getItemCount and onBindViewHolder follow the
            // provider's in-place reloads.
            mFileNodeList = fileNodeList;
        }


        @Override
        public FileNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            mFileNodeViewHolder = new FileNodeViewHolder(layoutInflater, parent);
            return mFileNodeViewHolder;
        }

        @Override
        public void onBindViewHolder(FileNodeViewHolder viewHolder, int position) {
            FileNode fileNode = mFileNodeList.get(position);
            viewHolder.bind(fileNode);
        }

        @Override
        public int getItemCount() {
            return mFileNodeList.size();
        }
    }



    // Hands the selected files one by one to the sender, waiting while a request is pending
    private class RequestSendFilesTask extends AsyncTask<List<String>, Void, Void>
    {
        @Override
        protected Void doInBackground(List<String>... params) {
            // A copy of the fragment's selection, read by index inside the loop; it must hold at
            // least one path, which the send button checks before starting the task.
            List<String> selectedFilePathList = params[0];


            // A pending request means another send is under way, so this task ends without
            // changing anything.
            if (GlobalParameter.request_send_file_to_pc)
                return null;


            // send file to PC
            boolean all_done = false;
            GlobalParameter.want_to_cancel_file_to_pc = false; // practically, this should be already "false" ==> Just in case
            GlobalParameter.want_to_cancel_file_to_pc_for_send_request = false; // practically, this should be already "false" ==> Just in case
            int selectedFilePathListSize = selectedFilePathList.size();
            int selectedFilePathListIndex = 0;

            // While request_send_file_to_pc is false, the loop puts the next path in
            // file_name_to_be_sent and sets the flag. While the flag is true, it waits in 200 ms
            // sleeps until the flag reads false again. With three paths, path 0 is published and
            // the index moves to 1; after the flag clears, path 1 is published; path 2 then sets
            // all_done.
            while(!all_done) {

                // check if user cancelled request (by prev. request)
                if(GlobalParameter.want_to_cancel_file_to_pc_for_send_request){
                    // The cancel flag is cleared as it is read, so a later task does not stop at
                    // once.
                    GlobalParameter.want_to_cancel_file_to_pc_for_send_request = false;
                    break;
                }


                if (!GlobalParameter.request_send_file_to_pc){ // request is done
                    // The name is written before the flag is raised, so anything that acts on the
                    // flag already finds the path.
                    GlobalParameter.file_name_to_be_sent = selectedFilePathList.get(selectedFilePathListIndex);
                    GlobalParameter.request_send_file_to_pc = true;

                    // The loop ends right after the last path is published, without waiting for
                    // that request to finish.
                    if(selectedFilePathListIndex < selectedFilePathListSize - 1)
                        selectedFilePathListIndex++;
                    else
                        all_done = true;
                }
                else { // request in progress, just sleep
                    SystemClock.sleep(200);
                }
            }



            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Nothing runs on the UI thread after sending, and the task reports no result.
            super.onPostExecute(result);
        }
    }


}
