/*
 * Lists items that carry a price, each showing a name, a price line built from the item and a
 * rounded background image. Tapping a row opens the item's URL in an external app. getView reuses
 * rows through a ViewHolder stored in the view tag, and fill rebinds the texts, image and listener
 * each time.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Intent;
import android.net.Uri;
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

public class AdapterLearnList extends ArrayAdapter<ModelList> {

    public AdapterLearnList(ArrayList<ModelList> arrayList) {
        super(G.context, R.layout.adapter_list, arrayList);

    }

    @Override
    public View getView(int position, View referenceView, ViewGroup parentView) {
        final ModelList item = getItem(position);
        ViewHolder viewHolder;
        if (referenceView == null) {
            referenceView = G.inflater.inflate(R.layout.adapter_list, parentView, false);
            viewHolder = new ViewHolder(referenceView);
            referenceView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)referenceView.getTag();
        }
        viewHolder.fill(this, item, position);
        return referenceView;
    }

    private static class ViewHolder {
        DatabaseAccess databaseAccess;
        ViewGroup lytLearnList;
        Button btnLView;
        TextView txtLName, txtproductpricelist, txtgoproduct;
        ImageView imgBtnVideo;

        public ViewHolder(View referenceView) {
            // The row container and the title come from the lytAdList and txtadtitle ids in
            // adapter_list, the layout shared with the other list adapters.
            lytLearnList = referenceView.findViewById(R.id.lytAdList);
            txtLName = referenceView.findViewById(R.id.txtadtitle);
            txtproductpricelist = referenceView.findViewById(R.id.txtproductpricelist);
            txtgoproduct = referenceView.findViewById(R.id.txtgoproduct);
            lytLearnList.setVisibility(View.VISIBLE);
            imgBtnVideo = referenceView.findViewById(R.id.imgBtnVideo);
            txtLName.setTypeface(G.yekan);
            txtproductpricelist.setTypeface(G.iran);
            txtgoproduct.setTypeface(G.yekanBold);
        }

        public void fill(ArrayAdapter<ModelList> adapter, final ModelList item, int position) {


                // Every corner gets a 3dp radius, then corner index 2 is set to 0.
                Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(3f).cornerRadiusDp(2, 0f).oval(false).build();
                Picasso.with(G.currentActivity)
                        .load(R.drawable.listbg)
                        .transform(transformation)
                        .into(imgBtnVideo);
                txtLName.setText(item.getList_name());
            // The number from getList_page() is placed between a fixed price prefix and a fixed
            // currency suffix; for a value of 50, the line reads the prefix, then 50, then the
            // suffix.
            txtproductpricelist.setText("قیمت : " + item.getList_page() + " هزار تومان");

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets the system choose the app for the URL. The string is parsed
                    // only at tap time, from the item captured in this bind.
                    Intent redirectIntent = new Intent(Intent.ACTION_VIEW);
                    redirectIntent.setData(Uri.parse(item.getList_url()));
                    G.currentActivity.startActivity(redirectIntent);
                }
            };

            lytLearnList.setOnClickListener(onClickListener);
            }
        }


    }
