/*
 * Shows chapters as rows with a nickname, a name, a fixed caption and a rounded background image.
 * Tapping a row opens ActivityList for its chapter in the "GAMBEGAM_PRACTICE" mode. getView
 * recycles row views through a ViewHolder kept in the view's tag, and fill sets the text, listener
 * and image on each bind, so no value from an earlier row survives.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class AdapterChapter extends ArrayAdapter<ModelChapter> {

    public AdapterChapter (ArrayList<ModelChapter> arrayList) {
        super(G.context, R.layout.adapter_chapter, arrayList);

    }

    @Override
    public View getView(int position, View referenceView, ViewGroup parentView) {
        final ModelChapter item = getItem(position);
        ViewHolder viewHolder;
        // Inflation and holder creation happen only when the list has no view to reuse; a reused
        // view is expected to carry the holder set here.
        if (referenceView == null) {
            referenceView = G.inflater.inflate(R.layout.adapter_chapter, parentView, false);
            viewHolder = new ViewHolder(referenceView);
            referenceView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)referenceView.getTag();
        }
        viewHolder.fill(this, item, position);
        return referenceView;
    }

    private static class ViewHolder {
        ViewGroup lytChapterList;
        TextView txtChapterNickname;
        TextView txtChapterName;
        TextView txtgopage;
        ImageView imgBtnD;

        public ViewHolder(View referenceView) {
            lytChapterList= referenceView.findViewById(R.id.lytChapterList);
            txtChapterNickname = referenceView.findViewById(R.id.txtChapterNickname);
            txtChapterName = referenceView.findViewById(R.id.txtChapterName);
            txtgopage = referenceView.findViewById(R.id.txtgopage);
            imgBtnD = referenceView.findViewById(R.id.imgBtnD);
            txtChapterName.setTypeface(G.yekanBold);
            txtChapterNickname.setTypeface(G.iran);
            txtgopage.setTypeface(G.iran);
        }

        public void fill(ArrayAdapter<ModelChapter> adapter, final ModelChapter item, int position) {
            txtChapterNickname.setText(item.getChapter_nickname());
            txtChapterName.setText(item.getChapter_name());
            final int chapter_id = item.getChapter_id();
            // The listener captures chapter_id and item from this bind, so a reused view is given
            // a fresh listener each time fill runs.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.currentActivity, ActivityList.class);
                    intent.putExtra("CHAPTER_ID", chapter_id);
                    // The nickname, not the name, goes into the CHAPTER_NAME extra.
                    intent.putExtra("CHAPTER_NAME", item.getChapter_nickname());
                    intent.putExtra("TYPE", "GAMBEGAM_PRACTICE");
                    G.currentActivity.startActivity(intent);
                }
            };

            lytChapterList.setOnClickListener(onClickListener);

            // All four corners get a 3dp radius, then corner index 2 is reset to 0, leaving one
            // square corner.
            Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(3f).cornerRadiusDp(2, 0f).oval(false).build();
            Picasso.with(G.currentActivity)
                    .load(R.drawable.listbg)
                    .transform(transformation)
                    .into(imgBtnD);
            // A fixed caption, set again on every bind.
            txtgopage.setText("مشاهده");
        }


    }

}
