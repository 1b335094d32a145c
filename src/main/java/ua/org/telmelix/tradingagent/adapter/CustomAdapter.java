/*
 * Binds a list of DataRequest records to rows of the item_request layout for a ListView. The list
 * passed to the constructor is kept by reference, not copied, so the row count and the rows follow
 * whatever that list holds when the view asks for them. getView fills the buyer, the sum, the date
 * and the status of the record at each position.
 */
package ua.org.telmelix.tradingagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ua.org.telmelix.tradingagent.R;
import ua.org.telmelix.tradingagent.data.DataRequest;

/**
 * Rows of the orders and returns lists: buyer, sum, date and whether it was sent.
 */
public class CustomAdapter extends BaseAdapter {
    LayoutInflater lInflater;
    /**
     * Backing list, shared with the caller; getCount, getItem and getView all read it live.
     */
    ArrayList<DataRequest> objects;

    public CustomAdapter(Context context, ArrayList<DataRequest> requests) {
        objects = requests;
        lInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A new row is inflated only when the ListView offers no recycled one; attachToRoot is
            // false because the ListView adds the row itself.
            view = lInflater.inflate(R.layout.item_request, parent, false);
        }
        DataRequest request = objects.get(position);
        ((TextView) view.findViewById(R.id.tx_nameFor)).setText(request.nameFor);
        ((TextView) view.findViewById(R.id.tx_summ)).setText("Сумма: " + request.summ);
        ((TextView) view.findViewById(R.id.tx_date)).setText(request.date);
        ((TextView) view.findViewById(R.id.tx_status)).setText(request.status);
        return view;
    }
}
