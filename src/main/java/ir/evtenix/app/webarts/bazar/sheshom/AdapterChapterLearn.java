/*
 * Lists chapters in the same adapter_chapter row layout as the practice chapter list, but each row
 * opens ActivityList with TYPE "LEARN". getView reuses rows through a ViewHolder stored in the
 * view's tag. fill rebinds the texts, the listener and the button image every time.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterChapterLearn extends ArrayAdapter<ModelChapter> {

    public AdapterChapterLearn(ArrayList<ModelChapter> arrayList) {
        // Shares its layout with AdapterChapter; the txtgopage view exists in that layout but is
        // left untouched here.
        super(G.context, R.layout.adapter_chapter, arrayList);

    }

    @Override
    public View getView(int position, View referenceView, ViewGroup parentView) {
        final ModelChapter item = getItem(position);
        ViewHolder viewHolder;
        if (referenceView == null) {
            referenceView = G.inflater.inflate(R.layout.adapter_chapter, parentView, false);
            viewHolder = new ViewHolder(referenceView);
            referenceView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) referenceView.getTag();
        }
        viewHolder.fill(this, item, position);
        return referenceView;
    }

    private static class ViewHolder {
        ViewGroup lytChapterList;
        TextView txtChapterNickname;
        TextView txtChapterName;
        ImageView imgBtnD;

        public ViewHolder(View referenceView) {
            lytChapterList = referenceView.findViewById(R.id.lytChapterList);
            txtChapterNickname = referenceView.findViewById(R.id.txtChapterNickname);
            txtChapterName = referenceView.findViewById(R.id.txtChapterName);
            imgBtnD = referenceView.findViewById(R.id.imgBtnD);
            txtChapterNickname.setTypeface(G.yekan);
            txtChapterName.setTypeface(G.yekan);
        }

        public void fill(ArrayAdapter<ModelChapter> adapter, final ModelChapter item, int position) {
            txtChapterNickname.setText(item.getChapter_nickname());
            txtChapterName.setText(item.getChapter_name());
            final int chapter_id = item.getChapter_id();
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.currentActivity, ActivityList.class);
                    // Unlike the practice chapter list, no CHAPTER_NAME extra is sent, so only the
                    // id and the mode reach ActivityList.
                    intent.putExtra("CHAPTER_ID", chapter_id);
                    intent.putExtra("TYPE", "LEARN");
                    G.currentActivity.startActivity(intent);
                }
            };

            lytChapterList.setOnClickListener(onClickListener);

            // The button drawable is loaded without any corner transformation.
            Picasso.with(G.currentActivity)
                    .load(R.drawable.btn_blue)
                    .into(imgBtnD);
        }


    }

}
