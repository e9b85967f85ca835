/*
 * Builds the list rows for ModelTeachers items. Each row shows the teacher's name, short text and
 * city, a remote image with rounded corners loaded by Picasso, and a fixed button background. The
 * button opens a DialogTeacher for that teacher's id, sized to the full screen width and 85% of
 * its height. As in the other adapters, the ViewHolder is cached in the row view's tag and
 * refilled on every bind.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class AdapterTeachers extends ArrayAdapter<ModelTeachers> {
    public AdapterTeachers(ArrayList<ModelTeachers> users) {
        super(G.context, R.layout.adapter_teachers, users);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelTeachers _item = getItem(position);
        AdapterTeachers.ViewHolder holder = null;
        if (convertView == null) {
            // The view is inflated with attachToRoot false because the ListView attaches rows
            // itself; the parent is still passed so the layout params resolve.
            convertView = G.inflater.inflate(R.layout.adapter_teachers, parent, false);
            holder = new AdapterTeachers.ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (AdapterTeachers.ViewHolder) convertView.getTag();
        }
        // Every bind refills the text, images and click listener, so a recycled row shows only the
        // current item's data.
        holder.fill(this, _item, position);

        return convertView;
    }
    private static class ViewHolder {

        ViewGroup lytTeacherList;
        TextView txtTeacherName;
        ImageView imgTeacherImage;
        TextView txtTeacherCity;
        TextView txtTeacherText;
        Button btnTeacherView;
        ImageView imgBtnD;

        DialogTeacher dialogTeacher;

        /**
         * Looks up each child view once and sets every text view and the button to the G.yekan
         * typeface, so fill only has to set content.
         */
        public ViewHolder(View view) {

            this.lytTeacherList = view.findViewById(R.id.lytTeacherList);
            this.txtTeacherName =  view.findViewById(R.id.txtTeacherName);
            this.imgTeacherImage = view.findViewById(R.id.imgTeacherImage);
            this.txtTeacherCity = view.findViewById(R.id.txtTeacherCity);
            this.txtTeacherText = view.findViewById(R.id.txtTeacherText);
            this.btnTeacherView = view.findViewById(R.id.btnTeacherView);
            this.imgBtnD = view.findViewById(R.id.imgBtnD);
            this.btnTeacherView.setTypeface(G.yekan);
            this.txtTeacherName.setTypeface(G.yekan);
            this.txtTeacherCity.setTypeface(G.yekan);
            this.txtTeacherText.setTypeface(G.yekan);

        }

        public void fill(ArrayAdapter<ModelTeachers> adapter, final ModelTeachers info, final int position) {
            this.txtTeacherName.setText(info.getTeacher_name());
            this.txtTeacherText.setText(info.getTeacher_mini_txt());


            String teacher_image = info.getTeacher_image();
            // Applies a 250 dp radius to all four corners. oval(false) keeps this corner rounding
            // rather than drawing an ellipse.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(250)
                    .oval(false)
                    .build();
            // The image URL comes straight from the model, and Picasso loads it asynchronously
            // into imgTeacherImage.
            Picasso.with(G.currentActivity).load(teacher_image).transform(transformation).into(imgTeacherImage);

            Picasso.with(G.currentActivity).load(R.drawable.btn_mini_blue).into(imgBtnD);
            this.txtTeacherCity.setText(info.getTeacher_city());

            // The id is copied into a final local so the listener created for this bind keeps this
            // teacher's id. A later bind of the recycled row replaces the listener along with the
            // id.
            final int teacher_id = info.getTeacher_id();
            View.OnClickListener btnTeacherView_action = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click creates a new dialog; the field only holds the most recently
                    // opened one.
                    dialogTeacher = new DialogTeacher(G.currentActivity, teacher_id);
                    dialogTeacher.show();
                    // The dialog is set to the full screen width and 85% of the height, for
                    // example 1000 px tall gives 850 px. The size is set after show() so it
                    // applies to the displayed window.
                    int width = G.context.getResources().getDisplayMetrics().widthPixels * 1;
                    float screenHeight = G.context.getResources().getDisplayMetrics().heightPixels;
                    int height = (int) (screenHeight * 0.85);
                    dialogTeacher.getWindow().setLayout(width, height);
                }
            };
            this.btnTeacherView.setOnClickListener(btnTeacherView_action);
        }

    }
}
