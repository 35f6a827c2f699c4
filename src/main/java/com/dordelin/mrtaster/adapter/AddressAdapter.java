/*
 * Lists saved addresses, one item_address row each with edit and delete buttons. Edit opens
 * AddressActivity in edit mode and hands over the row's model through AddressActivity's static
 * addressModel field. Delete first asks for confirmation, and only the yes button calls
 * deleteAddress. That method posts to the server and, on success, calls removeAt to drop the row
 * and refresh the view. The adapter keeps a reference to the list given to its constructor, so
 * removals also change the caller's list.
 */
package com.dordelin.mrtaster.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.profile.AddressActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.AddressModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {

    private Context mContext;
    private List<AddressModel> addressModels;

    public AddressAdapter(Context mContext, List<AddressModel> addressModels) {
        this.mContext = mContext;
        this.addressModels = addressModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The listeners capture the model rather than the position, so they still act on the right
        // address after earlier rows are removed and positions shift.
        final AddressModel addressModel = addressModels.get(position);
        holder.txtAddress.setText(addressModel.getAddress());
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an
                // Activity. EDIT_ADDRESS is the only value passed along with the model.
                Intent i = new Intent(G.context, AddressActivity.class);
                i.putExtra("Type", AddressActivity.EDIT_ADDRESS);
                // This is set before startActivity, so the field already holds this row's model
                // when the activity is launched.
                AddressActivity.addressModel = addressModel;
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is deleted locally here; the dialog only decides whether deleteAddress
                // runs.
                new CFAlertDialog.Builder(mContext)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                        .setTitle("آیا برای حذف آدرس مطمئنید؟")
                        .setTextGravity(Gravity.RIGHT)
                        .setMessage("\n")
                        .addButton("بله", -1, -1,
                                CFAlertDialog.CFAlertActionStyle.DEFAULT,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteAddress(addressModel);
                                        // deleteAddress only queues the request, so the dialog
                                        // closes at once without waiting for the reply.
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .addButton("خیر", -1, -1,
                                CFAlertDialog.CFAlertActionStyle.DEFAULT,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .show();
            }
        });
    }

    /**
     * Posts the address id to the delete endpoint. The row is removed locally, from where it is
     * when the reply comes, only when the reply's Result is exactly "Ok". Otherwise the server's
     * ErrorMsg is shown, and a network error is reported too. A reply that is not JSON, or lacks
     * these keys, is only printed and changes nothing.
     */
    private void deleteAddress(final AddressModel addressModel) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/api/Address/Delete/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged before parsing, so malformed replies can still
                        // be seen in the log.
                        Log.i("Api Result", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("Result");
                            if (result.equals("Ok")) {
                                removeAt(addressModels.indexOf(addressModel));
                            } else {
                                G.vToast(jsonObject.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        G.vToast("خطا در ارتباط با سرور! لطفا دوباره تلاش کنید.");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id is sent as a form field named Id in decimal text; for example, 42 becomes
                // "42".
                params.put("Id", String.valueOf(addressModel.getId()));
                G.vLog(params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets G.createHeader build the final
                // map, the same way the favourite request does.
                return G.createHeader(super.getHeaders());
            }
        };
        // A 20-second timeout with zero retries means the POST goes out once, and a timeout lands
        // in onErrorResponse with the network-error toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue from G under the same tag string the favourite request
        // uses.
        G.getInstance().addToRequestQueue(stringRequest, "Initialize Application");
    }

    @Override
    public int getItemCount() {
        return addressModels.size();
    }

    /**
     * Removes the item from the backing list before notifying, so getItemCount already matches the
     * new size when RecyclerView reacts.
     */
    public void removeAt(int position) {
        addressModels.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move up by one, so they are rebound from position onward. For
        // example, removing index 1 from 5 items leaves 4 and rebinds from index 1.
        notifyItemRangeChanged(position, addressModels.size());
    }

    /**
     * Looks up its views once per inflated row, so binding only sets text and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtAddress;
        ImageButton btnEdit, btnDelete;

        MyViewHolder(View view) {
            super(view);
            txtAddress = view.findViewById(R.id.txtAddress);
            btnEdit = view.findViewById(R.id.btnEdit);
            btnDelete = view.findViewById(R.id.btnDelete);
        }
    }
}
