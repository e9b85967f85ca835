/*
 * Renders comments as rows showing a number, a text and a fixed avatar, and tints the background
 * of rows whose reply value is non-zero. getView recycles views by storing a ViewHolder in each
 * view's tag. fill sets every visual property on each bind, including the background in both
 * cases.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterComments extends ArrayAdapter<ModelComment> {

    public AdapterComments(ArrayList<ModelComment> arrayList) {
        // Rows come from R.layout.adapter_list, the same layout the learn and practice adapters
        // inflate.
        super(G.context, R.layout.adapter_list, arrayList);

    }

    @Override
    public View getView(int position, View referenceView, ViewGroup parentView) {
        final ModelComment item = getItem(position);
        ViewHolder viewHolder;
        if (referenceView == null) {
            referenceView = G.inflater.inflate(R.layout.adapter_list, parentView, false);
            viewHolder = new ViewHolder(referenceView);
            referenceView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) referenceView.getTag();
        }
        viewHolder.fill(this, item, position);
        return referenceView;
    }

    private static class ViewHolder {
        ViewGroup lytCommentList;
        ImageView imgCommentAvatar;
        TextView txtCommentNumber;
        TextView txtCommentText;

        public ViewHolder(View referenceView) {
            lytCommentList = referenceView.findViewById(R.id.lytCommentList);
            imgCommentAvatar = referenceView.findViewById(R.id.imgCommentAvatar);
            txtCommentNumber = referenceView.findViewById(R.id.txtCommentNumber);
            txtCommentText = referenceView.findViewById(R.id.txtCommentText);
            // The comment container is made visible once, when the holder is built; fill never
            // hides it.
            lytCommentList.setVisibility(View.VISIBLE);

            // fonts
            txtCommentText.setTypeface(G.yekan);
            txtCommentNumber.setTypeface(G.yekan);
        }

        public void fill(ArrayAdapter<ModelComment> adapter, final ModelComment item, int position) {
            // fill with data
            int reply = item.getReply();
            txtCommentNumber.setText(item.getComment_number());
            txtCommentText.setText(item.getComment_text());

            // load image
            Picasso.with(G.currentActivity)
                    .load(R.drawable.avatar)
                    .into(imgCommentAvatar);

            // change background for reply of comment
            if (reply != 0) {
                lytCommentList.setBackgroundColor(Color.parseColor("#e0e4f7"));
            } else {
                // Set explicitly so that a reused view that last showed a reply drops the tint.
                lytCommentList.setBackgroundColor(Color.TRANSPARENT);
            }

        }
    }
}
