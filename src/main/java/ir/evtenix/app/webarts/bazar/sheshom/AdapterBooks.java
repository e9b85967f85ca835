/*
 * Binds book entries to list rows, each showing a title and a rounded cover, and gives each row
 * one of three tap behaviours chosen from the item's fields. getView reuses a row view when the
 * list offers one and keeps a ViewHolder in its tag. Because of that reuse, fill must reset every
 * property it touches, since the holder may still carry the previous row's click listener,
 * background and label visibility. A book_id of 0 yields an inert placeholder, a blank URL yields
 * a local book that opens TabWithIconActivity, and any other URL yields an entry that opens that
 * URL.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import ir.evtenix.app.webarts.bazar.sheshom.ViewPager.TabWithIconActivity;

import java.util.ArrayList;

public class AdapterBooks extends ArrayAdapter<ModelBooks> {

    /**
     * Rows are inflated from R.layout.adapter_book with G.context, and the list passed in backs
     * the adapter, so getItem(position) reads from it.
     */
    public AdapterBooks (ArrayList<ModelBooks> arrayList) {
        super(G.context, R.layout.adapter_book, arrayList);

    }

    @Override
    public View getView(int position, View referenceView, ViewGroup parentView) {
        final ModelBooks item = getItem(position);
        ViewHolder viewHolder;
        // A null referenceView means no row is available for reuse, so a new one is inflated and
        // its holder is created once. Otherwise the holder stored by setTag is taken back, which
        // relies on every reused view having come from this method.
        if (referenceView == null) {
            referenceView = G.inflater.inflate(R.layout.adapter_book, parentView, false);
            viewHolder = new ViewHolder(referenceView);
            referenceView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)referenceView.getTag();
        }
        viewHolder.fill(this, item, position);
        return referenceView;
    }

    private static class ViewHolder {
        ViewGroup lytBookList;
        ImageView imgBookImage;
        TextView txtBookName;
        TextView txtAdShow;

        public ViewHolder(View referenceView) {
            lytBookList= referenceView.findViewById(R.id.lytBookList);
            imgBookImage = referenceView.findViewById(R.id.imgBookImage);
            txtBookName = referenceView.findViewById(R.id.txtBookName);
            txtAdShow = referenceView.findViewById(R.id.txtAdShow);
            txtBookName.setTypeface(G.yekan);
            txtAdShow.setTypeface(G.iran);
        }

        public void fill(ArrayAdapter<ModelBooks> adapter, final ModelBooks item, int position) {
            // Stays 0 unless the item carries a URL, and decides which action the row's click
            // listener takes.
            int temp_ad = 0;
            txtBookName.setText(item.getBook_name());
            final int book_id = item.getBook_id();
            // An id of 0 marks a placeholder row, which is handled in the else branch and gets no
            // listener.
            if (book_id != 0) {
                Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(2f).oval(false).build();
                String imageUri;
                if ("".equals(item.getBook_Url())) {
                    imageUri = "file:///android_asset/imagebook/" + item.getBook_image();
                    Picasso.with(G.currentActivity)
                            .load(imageUri)
                            .transform(transformation)
                            .into(imgBookImage);
                    txtAdShow.setVisibility(View.GONE);
                } else {
                    txtAdShow.setVisibility(View.VISIBLE);
                    Picasso.with(G.currentActivity)
                            .load(item.getBook_image())
                            .transform(transformation)
                            .into(imgBookImage);
                    temp_ad = 1;
                }

                // The anonymous listener can only capture effectively final locals, so the flag is
                // copied once it has its last value.
                final int final_temp_ad = temp_ad;
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (final_temp_ad == 1) {
                            Intent mIntent = new Intent(Intent.ACTION_VIEW);
                            mIntent.setData(Uri.parse(item.getBook_Url()));
                            G.currentActivity.startActivity(mIntent);
                        } else {
                            // Both the field and the setter receive the id before
                            // TabWithIconActivity starts.
                            G.book_id = book_id;
                            G.setBook_id(book_id);
                            Intent intent = new Intent(G.currentActivity, TabWithIconActivity.class);
                            G.currentActivity.startActivity(intent);
                        }
                    }
                };

                lytBookList.setOnClickListener(onClickListener);
                // Set explicitly so that a view reused from a placeholder row loses the rounded
                // drawable background.
                lytBookList.setBackgroundColor(Color.WHITE);

            } else {
                // Placeholder entry without a book
                Picasso.with(G.currentActivity)
                        .load(R.drawable.sample_book_w)
                        .into(imgBookImage);
                txtAdShow.setVisibility(View.GONE);
                // Clearing the listener stops a reused view from still opening the book it showed
                // before.
                lytBookList.setOnClickListener(null);
                lytBookList.setBackground(ContextCompat.getDrawable(G.context, R.drawable.radius_white));
            }

        }


    }

}
