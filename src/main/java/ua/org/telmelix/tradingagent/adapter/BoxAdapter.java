/*
 * Binds a list of Good items to order rows and lets the user set a quantity for each one, using
 * plus and minus buttons or by typing into the row's field. Each control carries its row's
 * position as a tag. The listeners use that tag to look up the Good, then write its selectCount
 * and sum strings and set its box flag. Button and editor actions call notifyDataSetChanged, so
 * getView redraws the rows from the changed Goods. getBox then collects the Goods whose box flag
 * is set.
 */
package ua.org.telmelix.tradingagent.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import ua.org.telmelix.tradingagent.R;
import ua.org.telmelix.tradingagent.data.Good;

public class BoxAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * This is the caller's own list, not a copy, so the row listeners change these same Good
     * objects in place.
     */
    ArrayList<Good> objects;

    public BoxAdapter(Context context, ArrayList<Good> products) {
        ctx = context;
        objects = products;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when items are added to or removed from
        // objects.
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row arrives as convertView and keeps its inflated layout and its TextWatcher;
        // only a new row is inflated here.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.application_item, parent, false);
        }

        Good p = getProduct(position);

        // заполняем View в пункте списка данными из товаров: наименование, цена,
        // сумма и предыдущее количество
        ((TextView) view.findViewById(R.id.tx_nameGood)).setText(p.name);
        ((TextView) view.findViewById(R.id.tx_prices)).setText(p.prices);
        ((TextView) view.findViewById(R.id.total_sum)).setText(p.sum);
        ((TextView) view.findViewById(R.id.count_goods_request)).setText(p.previousCount);
        ImageButton btPlus = view.findViewById(R.id.imageButton_plus);
        final ImageButton btMinus = view.findViewById(R.id.imageButton_dav);
        final EditText count = view.findViewById(R.id.etx_countGoods);
        // The tags hold the position this row shows now, and listeners read them at click time, so
        // a recycled row acts on its new item.
        btPlus.setTag(position);
        count.setTag(position);
        btMinus.setTag(position);

        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first press, before any quantity is chosen, the count becomes 1 and the
                // sum is the unrounded price, e.g. price "12.5" gives "12.5". prices must parse as
                // a number or the click throws.
                if (getProduct((int) v.getTag()).selectCount == null) {
                    getProduct((int) v.getTag()).selectCount = "1";
                    getProduct((int) v.getTag()).sum = String.valueOf(
                            Double.parseDouble(getProduct((int) v.getTag()).prices)
                                    * (Integer.parseInt(getProduct((int) v.getTag()).selectCount)));
                    getProduct((int) v.getTag()).box = true;
                    BoxAdapter.this.notifyDataSetChanged();
                } else {
                    // Later presses add 1 and round the sum half up to 2 decimals, e.g. price "1.333"
                    // at count 3 gives 3.999, then "4.0".
                    getProduct((int) v.getTag()).selectCount = String.valueOf((Integer.parseInt(getProduct((int) v.getTag()).selectCount) + 1));
                    getProduct((int) v.getTag()).sum = String.valueOf(BigDecimal.valueOf(Double.parseDouble(getProduct((int) v.getTag()).prices)
                            * (Integer.parseInt(getProduct((int) v.getTag()).selectCount))).setScale(2, RoundingMode.HALF_UP).doubleValue());
                    getProduct((int) v.getTag()).box = true;
                    BoxAdapter.this.notifyDataSetChanged();
                }

            }
        });
        btMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a quantity has been chosen. At "0" the count stays 0, but
                // the sum is still recomputed and box is set, so a zeroed item stays in getBox.
                if (getProduct((int) v.getTag()).selectCount != null) {
                    if(!getProduct((int) v.getTag()).selectCount.equals("0")) {
                        getProduct((int) v.getTag()).selectCount = String.valueOf((Integer.parseInt(getProduct((int) v.getTag()).selectCount) - 1));
                    }
                    getProduct((int) v.getTag()).sum = String.valueOf(BigDecimal.valueOf
                            (Double.parseDouble(getProduct((int) v.getTag()).prices) * Integer.parseInt(getProduct((int) v.getTag()).selectCount))
                            .setScale(2, RoundingMode.HALF_UP).doubleValue());
                    getProduct((int) v.getTag()).box = true;
                    BoxAdapter.this.notifyDataSetChanged();
                }
            }
        });

        final View finalView = view;
        // The TextWatcher and the field's click listener read the position from this row tag, so
        // it must be set before setText below fires the watcher.
        view.setTag(position);
        count.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getProduct((int) v.getTag()).box = true;
                BoxAdapter.this.notifyDataSetChanged();
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the redraw.
                return false;
            }
        });

        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the cursor to the end of the text once a quantity exists.
                if (getProduct((int)
                        finalView.getTag()).selectCount != null)
                    ((EditText) v).setSelection(((EditText) v).getText().length());
            }
        });
        // A recycled row keeps the watcher it got when it was made, which reads the row's tag.
        if (convertView == null) count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, and text that is not an integer only shows a short
                // notice. An integer becomes the item's count, marks it for the basket and sets
                // its rounded sum. No redraw is requested, so the row's sum text only changes on
                // the next bind.
                boolean localCheckTryInt = true;
                if (!(s.toString().isEmpty())) {
                    try {
                        Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        localCheckTryInt = false;
                        Toast.makeText(finalView.getContext(), "NO", Toast.LENGTH_SHORT).show();
                    }
                    if (localCheckTryInt) {
                        getProduct((int) finalView.getTag()).selectCount = s.toString();
                        getProduct((int) finalView.getTag()).box = true;
                        getProduct((int) finalView.getTag()).sum = String.valueOf(BigDecimal.valueOf
                                (Double.parseDouble(getProduct((int) finalView.getTag()).prices)
                                        * Integer.parseInt(getProduct((int) finalView.getTag()).selectCount))
                                .setScale(2, RoundingMode.HALF_UP).doubleValue());
                    }
                }
            }
        });

        // Setting the text fires the watcher for this row's item. A null count gives empty text
        // and changes nothing, while an integer count is written back, marks the item boxed and
        // recomputes its sum.
        count.setText(p.selectCount);

        return view;
    }

    // товар по позиции
    Good getProduct(int position) {
        return ((Good) getItem(position));
    }

    // содержимое корзины
    public ArrayList<Good> getBox() {
        // Builds a new list on each call, in the adapter's order, and returns it empty when no
        // item is marked.
        ArrayList<Good> box = new ArrayList<Good>();
        for (Good p : objects) {
            // если в корзине
            if (p.box)
                box.add(p);
        }
        return box;
    }

    CompoundButton.OnCheckedChangeListener CheckChangList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    /**
     * Only redraws the rows from the current objects; nothing is filtered out.
     */
    public void filter() {
        this.notifyDataSetChanged();
    }

}
