/*
 * Builds the list rows for ModelList items and lets each row open or download a PDF. Each row
 * shows the item name and a button whose label and icon depend on whether a PDF named after the
 * item exists under G.DB_QUESTION. A click first checks write-storage permission through
 * EasyPermissions. If the permission is missing, the click only requests it. Otherwise start()
 * opens the existing file with G.goPDF or shows a DialogDownload for the item's URL. A ViewHolder
 * is stored in each row view's tag so that recycled rows skip the findViewById lookups.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AdapterQuestion extends ArrayAdapter<ModelList> implements EasyPermissions.PermissionCallbacks{

    private static final String TAG = "TAG";
    private static final int RC_STORAGE_PERM = 124;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelList _item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.adapter_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // fill runs on every bind, not only on creation, so a recycled row gets the label, icon,
        // fields and click listener for its new item.
        holder.fill(this, _item, position);
        return convertView;
    }


    public AdapterQuestion(ArrayList<ModelList> users) {
        super(G.context, R.layout.adapter_list, users);
    }


    /**
     * Forwards the permission result to EasyPermissions, with this adapter as the callback
     * receiver.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }



    private static final String[] WRITE_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static class ViewHolder {

        /**
         * _str_url and _file_name are overwritten by each fill, and start() reads them, so a click
         * always acts on the item last bound to this row.
         */
        private String _str_url;
        private String _file_name;
        ViewGroup lytQuestionList;
        TextView txtQName;
        Button btnQDownload;
        ImageView logo;
        ImageView imgBtnD;
        DialogDownload download_dialog;


        public ViewHolder(View view) {
            lytQuestionList = view.findViewById(R.id.lytQuestionList);
            txtQName = view.findViewById(R.id.txtQName);
            btnQDownload = view.findViewById(R.id.btnQDownload);
            logo = view.findViewById(R.id.logo);
            imgBtnD = view.findViewById(R.id.imgBtnD);
            lytQuestionList.setVisibility(View.VISIBLE);
            txtQName.setTypeface(G.iran);
            btnQDownload.setTypeface(G.yekanBold);

        }

        public void fill(ArrayAdapter<ModelList> adapter, final ModelList info, int position) {
            txtQName.setText(info.getList_name());
            _str_url = info.getList_url();
            _file_name = info.getList_name();

            // Spaces become underscores, so an item named "Unit 3" maps to "Unit_3.pdf" inside
            // G.DB_QUESTION; start() must build the same name.
            String page_name_FILE = _file_name.replace(' ', '_');
            File myFile = new File(G.DB_QUESTION + "/" + page_name_FILE + ".pdf");

            // The label and icon are set only here, so they reflect whether the file existed when
            // the row was bound, not when it is clicked.
            if (myFile.exists()) {
                btnQDownload.setText("مشاهده");
                Picasso.with(G.currentActivity).load(R.drawable.icon_view).into(logo);
            } else {
                btnQDownload.setText("دانلود");
                Picasso.with(G.currentActivity).load(R.drawable.icon_download).into(logo);
            }

            // Rounds every corner by 3 dp, then sets the corner at index 2 to 0 dp.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(3)
                    .cornerRadiusDp(2,0)
                    .oval(false)
                    .build();
            Picasso.with(G.currentActivity).load(R.drawable.listbg).transform(transformation).into(imgBtnD);

            View.OnClickListener btnQDownload_action = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When permission is missing, this click only asks for it; start() runs on a
                    // later click, once the permission is held.
                    if (!hasStoragePermission()){
                        StorageandPhoneTask();
                    }else {
                        start();
                    }
                }
            };
            btnQDownload.setOnClickListener(btnQDownload_action);

        }

        public void start(){
            String page_name_FILE = _file_name.replace(' ', '_');
            File myFile = new File(G.DB_QUESTION + "/" + page_name_FILE + ".pdf");
            // Same path as myFile, kept as a string for G.goPDF.
            String PAGE = G.DB_QUESTION + "/" + page_name_FILE + ".pdf";
            if (myFile.exists()) {
                G.goPDF(PAGE);
            }else{
                // The dialog is created without cancellation, so back or outside taps cannot
                // dismiss it. The "question" argument is passed through as a type string.
                download_dialog = new DialogDownload(G.currentActivity, _str_url, _file_name,"question");
                download_dialog.setCancelable(false);
                download_dialog.show();
                // The dialog is set to full screen width and 30% of screen height, for example
                // 2000 px tall gives 600 px. The size is applied after show() so it takes effect
                // on the visible window.
                int width = G.context.getResources().getDisplayMetrics().widthPixels * 1;
                float screenHeight = G.context.getResources().getDisplayMetrics().heightPixels;
                int height = (int) (screenHeight * 0.3);
                download_dialog.getWindow().setLayout(width, height);
            }
        }
        private  static   boolean hasStoragePermission() {
            return EasyPermissions.hasPermissions(G.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        /**
         * Requests the permission only when it is not already held, using RC_STORAGE_PERM, which
         * ties this method to that request code through the annotation.
         */
        @AfterPermissionGranted(RC_STORAGE_PERM)
        public static void StorageandPhoneTask() {
            if (!hasStoragePermission()) {
                EasyPermissions.requestPermissions(G.currentActivity, "برنامه نیازمند مجوز است",
                        RC_STORAGE_PERM, WRITE_STORAGE);
            }
        }
    }


}
