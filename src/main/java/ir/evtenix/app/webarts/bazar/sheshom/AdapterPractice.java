/*
 * Lists practices with a fixed icon, a page label and a type name looked up in the database, and
 * decides on tap whether to open ActivityPracticeShow or a DialogBuy. Each bind in fill parses the
 * item's getList_url() as a type id and opens and closes DatabaseAccess around a single
 * getTypePractice query, so that work runs for every row shown. The two static helpers start the
 * practice screen with or without a NUMBER_SHOW extra. The row listener chooses between the
 * helpers and the dialog from values read from G at tap time.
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

public class AdapterPractice extends ArrayAdapter<ModelList> {

    public AdapterPractice(ArrayList<ModelList> arrayList) {
        super(G.context, R.layout.adapter_list, arrayList);

    }

    /**
     * Starts ActivityPracticeShow with only the PRACTICE_ID extra.
     */
    private static void showPractice(int practice_id){
        Intent intent = new Intent(G.currentActivity, ActivityPracticeShow.class);
        intent.putExtra("PRACTICE_ID", practice_id);
        G.currentActivity.startActivity(intent);
    }

    /**
     * Same as showPractice, plus NUMBER_SHOW carrying the given number.
     */
    private static void showPracticeWithNumber(int practice_id, int number_show){
        Intent intent = new Intent(G.currentActivity, ActivityPracticeShow.class);
        intent.putExtra("PRACTICE_ID", practice_id);
        intent.putExtra("NUMBER_SHOW", number_show);
        G.currentActivity.startActivity(intent);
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
        ViewGroup lytPracticeList;
        TextView txtPLName, txtPLPage;
        ImageView logo;
        ImageView imgBtnD;

        public ViewHolder(View referenceView) {
            lytPracticeList = referenceView.findViewById(R.id.lytPracticeList);
            txtPLName = referenceView.findViewById(R.id.txtPLName);
            txtPLPage = referenceView.findViewById(R.id.txtPLPage);
            lytPracticeList.setVisibility(View.VISIBLE);
            logo = referenceView.findViewById(R.id.logoP);
            imgBtnD = referenceView.findViewById(R.id.imgBtnP);
            txtPLName.setTypeface(G.yekanBold);
            txtPLPage.setTypeface(G.iran);
        }

        public void fill(ArrayAdapter<ModelList> adapter, final ModelList item, int position) {

                Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(3f).cornerRadiusDp(2, 0f).oval(false).build();
                Picasso.with(G.currentActivity)
                        .load(R.drawable.icon_practice)
                        .into(logo);
                Picasso.with(G.currentActivity)
                        .load(R.drawable.listbg)
                        .transform(transformation)
                        .into(imgBtnD);
            txtPLPage.setText("صفحه " + item.getList_page());

            // G.practice_id is rewritten on every bind. The listener uses the local copy, so a
            // later bind of another row does not change which practice this row opens.
            G.practice_id = item.getList_id();
            final int practice_id = G.practice_id;

            // getList_url() must hold a decimal integer here; otherwise Integer.parseInt throws
            // NumberFormatException while the row is being bound.
            int practice_type_id = Integer.parseInt(item.getList_url());
            databaseAccess = DatabaseAccess.getInstance(G.context);
            // The connection is opened just for this lookup and closed right after it.
            databaseAccess.open();
            String practice_type = databaseAccess.getTypePractice(practice_type_id);
            databaseAccess.close();

            txtPLName.setText(practice_type);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branches are tried in order. With G.old_active set, the practice opens only
                    // if G.xxxx() returns true, and nothing happens otherwise. The later branches
                    // run only when G.old_active is false.
                    if (G.old_active) {
                        if (G.xxxx()) {
                            AdapterPractice.showPractice(practice_id);
                        }
                    } else if (G.x) {
                        AdapterPractice.showPractice(practice_id);
                    } else if (G.xx() > 0){
                        // G.xx() is read again after G.xyx(), and that new value decides the path.
                        // Below 5, it is passed as NUMBER_SHOW, so a value of 3 opens with
                        // NUMBER_SHOW 3; a value of 5 or more opens without it.
                        G.xyx();
                        if (G.xx() < 5) {
                            AdapterPractice.showPracticeWithNumber(practice_id, G.xx());
                        } else {
                            AdapterPractice.showPractice(practice_id);
                        }
                    } else {
                        DialogBuy dialogBuy = new DialogBuy(G.currentActivity, 0, 1);
                        dialogBuy.show();
                        // The dialog takes the full screen width and 85% of the screen height, so
                        // on a 1080 by 2000 pixel display it is 1080 by 1700. The size is applied
                        // after show().
                        int width = G.context.getResources().getDisplayMetrics().widthPixels * 1;
                        int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels*0.85);
                        dialogBuy.getWindow().setLayout(width, height);
                    }
                }
            };

            lytPracticeList.setOnClickListener(onClickListener);
            }
        }


    }
