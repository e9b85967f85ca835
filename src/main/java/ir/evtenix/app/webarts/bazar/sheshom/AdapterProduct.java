/*
 * Lists products with a name, a price and a buy button, and on a tap opens ActivityOldActivePage
 * with the product's SKU, type and id. Each ViewHolder keeps the last bound product's values in
 * fields that its click listener reads at tap time. It also keeps a btnPressed flag that ignores
 * repeat taps on that row view for five seconds.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterProduct extends ArrayAdapter<ModelProduct> {

    public AdapterProduct(ArrayList<ModelProduct> arrayList) {
        // Rows are inflated from R.layout.adapter_product, and getItem(position) reads from the
        // list given here.
        super(G.context, R.layout.adapter_product, arrayList);
    }

    @Override
    public View getView(int position, View referenceView, ViewGroup parentView) {
        final ModelProduct item = getItem(position);
        ViewHolder viewHolder;
        if (referenceView == null) {
            referenceView = G.inflater.inflate(R.layout.adapter_product, parentView, false);
            viewHolder = new ViewHolder(referenceView);
            referenceView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)referenceView.getTag();
        }
        viewHolder.fill(this, item, position);
        return referenceView;
    }

    private static class ViewHolder {
        TextView txtOldProductName, txtOldProductPrice;
        Button btnOldProduct;
        ImageView btnbuyold;

        public ViewHolder(View referenceView) {
            // Set products
            txtOldProductName = referenceView.findViewById(R.id.txtOldProductName);
            txtOldProductPrice = referenceView.findViewById(R.id.txtOldProductPrice);
            btnOldProduct = referenceView.findViewById(R.id.btnOldProduct);
            btnbuyold = referenceView.findViewById(R.id.btnbuyold);
            txtOldProductName.setTypeface(G.yekan);
            txtOldProductPrice.setTypeface(G.yekan);
            btnOldProduct.setTypeface(G.yekan);
        }

        /**
         * Kept per holder, so the five-second lock covers one row view, and a reused view keeps
         * its lock across rebinds.
         */
        Boolean btnPressed = false;
        /**
         * Overwritten in each fill. Because the listener reads these fields when tapped rather
         * than capturing locals, a tap uses the product the view was last bound to.
         */
        private String sku;
        private int action;
        private int product_id;

        public void fill(ArrayAdapter<ModelProduct> adapter, final ModelProduct item, int position) {
            // Set products
            txtOldProductName.setText(item.getProduct_name());
            txtOldProductPrice.setText(item.getProduct_price() + " تومان ");
            Picasso.with(G.currentActivity)
                    .load(R.drawable.btn_vip)
                    .into(btnbuyold);
            sku = item.getProduct_sku();
            action = item.getType();
            product_id = item.getProduct_id();
            btnOldProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before anything else, so a second tap within the window does
                    // nothing.
                    if (!btnPressed) {
                        btnPressed = true;
                        // Without a network connection no screen opens, but the delayed reset
                        // below still runs, so the button works again after five seconds.
                        if (G.isNetworkAvailable(G.context)) {
                            Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(G.currentActivity, ActivityOldActivePage.class);
                            // SKU and type are turned into strings by concatenating them with an
                            // empty string, while the product id is sent as an int extra.
                            intent.putExtra("P_SKU", sku + "");
                            intent.putExtra("P_ACTION", action + "");
                            intent.putExtra("P_PRODUCT_ID", product_id);
                            G.currentActivity.startActivity(intent);
                        }
                        // re-enable the button after a short delay
                        G.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btnPressed = false;
                            }
                        }, 5000);
                    }
                }
            });
        }
    }
}
