/*
 * Lists a user's service bookings, lets the user cancel unfinished ones, and filters the list by
 * search text. getView binds each BookingItem to a recycled row and attaches a
 * CancelClickListener. The Yes button of that listener's confirmation dialog calls cancelBooking,
 * which queues a GET request on the shared Volley queue and at once marks the row and the item
 * CANCELED. BookingFilter searches allItems and swaps the shown items list on the UI thread, and
 * notifyDataSetChanged then redraws the rows.
 */
package id.co.dravavel.myindomobilnissan.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.BookingItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;

/**
 * The list shows `items`. `allItems` is the full list that filtering always searches. Both
 * start as the same list object.
 */
public class BookingListAdapter extends BaseAdapter implements Filterable {
	public Context context;
	public ArrayList<BookingItem> items, allItems;
	/**
	 * Overwritten with the current row's button on every getView call, so after binding it points
	 * at the last row bound.
	 */
	TextView deleteButton;
	/**
	 * Serves as the context for the confirmation dialog, the progress dialog, the toasts and the
	 * Volley queue.
	 */
	Activity activity;


	public BookingListAdapter(Context ctx, ArrayList<BookingItem> items, Activity activity) {
		context 		= ctx;
		this.items 		= items;
		// Stays the same list object as items until a non-empty filter gives items a new list.
		this.allItems = items;
		this.activity 	= activity;
	}
	
	@Override
	public int getCount() {
		// getCount() represents how many items are in the list
		return items.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new BookingFilter();
		
		return filter;
	}

	@Override
	public Object getItem(int position) {
		// get the data item for position
		return items.get(position);
	}

	/**
	 * With no filter active, items is allItems, so this gives the index of the first equal entry,
	 * which is position unless an earlier entry is equal.
	 */
	@Override
	public long getItemId(int position) {
		// this method needs to "return an Id that uniquely represents the data item
		// at a given position"
		return allItems.indexOf(getItem(position));
	}
	
	/**
	 * Every text and the button state are set on each call, so a recycled row never keeps values
	 * from the item it showed before.
	 */
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// create a view for the item at [position] and return it so that
		// the list can place it on screen.
		BookingViewHolder holder = null;

		if (row == null) {
			// inflate the row layout
			// use a ViewHolder to avoid redundant calls to findViewById()
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_booking_list_data, parent, false);
			
			holder 					= new BookingViewHolder();
			holder.orderId			= (TextView) row.findViewById(R.id.txtOrderId);
			holder.orderName 		= (TextView) row.findViewById(R.id.txtOrderName);
			holder.orderEmail 		= (TextView) row.findViewById(R.id.txtOrderEmail);
			holder.orderPhone 		= (TextView) row.findViewById(R.id.txtOrderPhone);
			holder.orderPlate 		= (TextView) row.findViewById(R.id.txtOrderTnkb);
			holder.orderAddress 	= (TextView) row.findViewById(R.id.txtOrderAlamat);
			holder.serviceDate 		= (TextView) row.findViewById(R.id.txtServiceDate);
			holder.bookingStatus 	= (TextView) row.findViewById(R.id.textBookingStatus);
			holder.orderRemark 		= (TextView) row.findViewById(R.id.txtOrderRemark);
			holder.dealerId 		= (TextView) row.findViewById(R.id.txtOrderDealerId);
			holder.vehicleDesc 		= (TextView) row.findViewById(R.id.txtVehicleDesc);
			holder.serviceType 		= (TextView) row.findViewById(R.id.txtOrderTipeService);
			holder.orderNote 		= (TextView) row.findViewById(R.id.txtOrderNote);
			holder.deleteButton 	= (TextView) row.findViewById(R.id.btnDelete);
			
			row.setTag(holder);
			
		} else {
			holder = (BookingViewHolder) row.getTag();
		}

		// Finds the same view that holder.deleteButton holds, for the row being bound.
		deleteButton = (TextView) row.findViewById(R.id.btnDelete);
		
		// object item based on the position
		final BookingItem item = (BookingItem) getItem(position);
		
		// assign values
		holder.orderId.setText(item.orderId);
		holder.orderName.setText(item.name);
		holder.orderEmail.setText(item.email);
		holder.orderPhone.setText(item.phone);
		holder.orderPlate.setText(item.plate);
		holder.orderAddress.setText(item.address);
		// The service time is appended unless it is the text "null" or "0". With date
		// "01 May 2024" and time "10:00" this gives "01 May 2024 10:00", and with time "0" it
		// gives "01 May 2024 ". The time must not be a Java null.
		holder.serviceDate.setText(item.serviceDate+" "+(!item.serviceTime.equals("null") && !item.serviceTime.equals("0") ? item.serviceTime : ""));
		holder.bookingStatus.setText(item.status);
		holder.orderRemark.setText(item.remark);
		holder.dealerId.setText(item.dealerId);
		holder.vehicleDesc.setText(item.vehicleDesc);
		holder.serviceType.setText(item.serviceType);
		holder.orderNote.setText(item.note);

		// finished bookings can no longer be canceled
		if (item.status.equals("CONFIRMED") || item.status.equals("CANCELED") || item.status.equals("REJECTED")){
			// Only the three exact, case-sensitive statuses reach this branch; any other status,
			// including a lower-case one, takes the blue branch with the cancel button visible.
			// item.status must not be null.
			holder.bookingStatus.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
			deleteButton.setVisibility(View.INVISIBLE);
		}else{
			holder.bookingStatus.setTextColor(context.getResources().getColor(R.color.colorBlue));
			deleteButton.setVisibility(View.VISIBLE);
		}


		// A fresh listener on each bind ties the button to the item and holder shown now, so a
		// recycled row never cancels the booking it showed earlier.
		deleteButton.setOnClickListener(new CancelClickListener(this, item, holder));
		
		// return view
		return row;
	}
	
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
	
	/**
	 * Asks for confirmation before cancelling; No only closes the dialog.
	 */
	class CancelClickListener implements View.OnClickListener {
		final BookingListAdapter adapter;
		final BookingItem item;
		final BookingViewHolder holder;
		
		CancelClickListener(BookingListAdapter adapter, BookingItem item, BookingViewHolder holder) {
			this.adapter 	= adapter;
			this.item 		= item;
			this.holder 	= holder;
		}
		
        @Override
        public void onClick(View v) {
        	// The dialog is built on the activity because it is shown as a window, which needs an
        	// activity context.
        	AlertDialog.Builder alert = new AlertDialog.Builder(adapter.activity);
            alert.setTitle("Cancel?");
            alert.setMessage("Cancel this booking : " + item.vehicleDesc + " at "+item.serviceDate);
            alert.setPositiveButton("Yes", new ConfirmCancelListener(this));
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {				   
                	dialog.dismiss();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
		
        /**
         * Runs when Yes is pressed. It starts the request and then updates the row without waiting
         * for the server's reply, so the row reads CANCELED whatever the request's outcome.
         */
        class ConfirmCancelListener implements DialogInterface.OnClickListener {
    		final CancelClickListener cancelListener;
    		
    		ConfirmCancelListener(CancelClickListener cancelListener) {
    			this.cancelListener = cancelListener;
    		}

            @Override
            public void onClick(DialogInterface dialog, int which) {				   
	        	// The item's email is sent as the EMAIL parameter.
	        	cancelListener.adapter.cancelBooking(cancelListener.item.orderId, "CANCELED", cancelListener.item.email);
            	dialog.dismiss();
            	
		        cancelListener.holder.bookingStatus.setTextColor(adapter.context.getResources().getColor(R.color.colorPrimaryDark));
		        cancelListener.holder.bookingStatus.setText("CANCELED");
		        // Changing the item as well means a later rebind of this row takes the
		        // finished-status branch in getView and keeps the button hidden.
		        cancelListener.item.status = "CANCELED";
		        cancelListener.holder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }
	}
	

	final void cancelBooking(final String orderId, final String orderStatus, final String userId) {
	    // The user cannot cancel this dialog, so every response path below dismisses it.
	    final ProgressDialog progressDialog = ProgressDialog.show(activity, "Delete", "Please wait...", false, false);
		String urlParams = "?ORDER_ID="+orderId+"&STATUS="+orderStatus+"&EMAIL="+Uri.encode(userId);
		
		StringRequest request = new StringRequest(StringRequest.Method.GET, ApiUrls.BOOKING_STATUS_URL+urlParams,
		   new Response.Listener<String>() {
		       @Override
		       public void onResponse(String response) {
		    	   try{
		    		   // An empty reply closes the dialog silently; any other text is shown to the
		    		   // user as a long toast.
		    		   if (response.equals("")) {

						   progressDialog.dismiss();

					   } else {
						   progressDialog.dismiss();
						   Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
					   }

		    	   } catch (Exception e) {
		    		   e.printStackTrace();
					   
					   Toast.makeText(activity, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
					   
					   progressDialog.dismiss();
		    	   }
		       }
		   }, new Response.ErrorListener() {
		       @Override
		       public void onErrorResponse(VolleyError error) {
		    	   // Network and HTTP failures are shown as the error's text.
		    	   Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
		    	   
		    	   progressDialog.dismiss();
		       }
		   }
		) {
		};
		
		// Clearing the shared queue's whole cache first stops Volley from answering this GET with
		// a cached response; it also drops the cached responses of other requests.
		VolleySingleton.getInstance(activity).getRequestQueue().getCache().clear();
		VolleySingleton.getInstance(activity).addToRequestQueue(request);
	}


	/**
	 * Created on the first getFilter call and reused after that.
	 */
	BookingFilter filter;

	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
	 * items is only replaced on the UI thread.
	 */
	private class BookingFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<BookingItem> filterList;
			// Non-empty text keeps bookings whose vehicle description, remark or phone contains
			// it, ignoring case: the text ab matches a remark of xAB9. Null or empty text restores
			// the allItems list itself.
			if (constraint != null && constraint.length() > 0) {
				filterList = new ArrayList<BookingItem>();
				for (int i = 0; i < allItems.size(); i++) {
					// vehicleDesc, remark and phone must be non-null on every item.
					if ((allItems.get(i).vehicleDesc.toUpperCase()).contains(constraint.toString().toUpperCase())
							|| (allItems.get(i).remark.toUpperCase()).contains(constraint.toString().toUpperCase()) 
							|| (allItems.get(i).phone.toUpperCase()).contains(constraint.toString().toUpperCase())) {
						// Each match becomes a new BookingItem built from the original's fields,
						// so a status change made on a shown filtered item does not reach the
						// allItems entry.
						BookingItem listItem = new BookingItem(
								allItems.get(i).orderId,
								allItems.get(i).name,
								allItems.get(i).email,
								allItems.get(i).phone,
								allItems.get(i).plate,
								allItems.get(i).address,
								allItems.get(i).serviceDate, 
								allItems.get(i).status, 
								allItems.get(i).remark, 
								allItems.get(i).dealerId, 
								allItems.get(i).vehicleDesc,
								allItems.get(i).serviceType,
								allItems.get(i).note,
								allItems.get(i).serviceTime);
						filterList.add(listItem);
					}
				}
				results.count = filterList.size();
			} else {
				results.count = allItems.size();
				filterList = allItems;
			}
			results.values = filterList;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the shown list is replaced; allItems is untouched, so the next search again
			// covers every booking.
			items = (ArrayList<BookingItem>) results.values;
			notifyDataSetChanged();
		}
	}

	
	/**
	 * Caches one row's views and is stored in the row's tag.
	 */
	static class BookingViewHolder {
		TextView orderId;
		TextView orderName;
		TextView orderEmail;
		TextView orderPhone;
		TextView orderPlate;
		TextView orderAddress;
		TextView serviceDate;
		TextView bookingStatus;
		TextView orderRemark;
		TextView dealerId;
		TextView vehicleDesc;
		TextView serviceType;
		TextView orderNote;
		TextView deleteButton;
	}
}
