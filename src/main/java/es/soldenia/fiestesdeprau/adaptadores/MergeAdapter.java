/*
 * Joins several ListAdapters into one list by walking them in the order they were added and
 * subtracting each one's count from a position until the position falls inside one of them.
 * Whether the no-items row shows is worked out again on every call from noItemsText and the summed
 * counts, so it appears and disappears as the child adapters change. The shared observer passes
 * each child's changes on as changes of this adapter. View types are shifted into a separate block
 * per adapter, so the list reuses a row only for the same adapter and type.
 */
package es.soldenia.fiestesdeprau.adaptadores;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the rows of every adapter added, one adapter after another; while they have no rows at
 * all, it shows a single row with the no-items text, if one was set.
 */
public class MergeAdapter extends BaseAdapter {

	private final ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();
	private String noItemsText;

	/**
	 * One instance is registered on every added adapter, so a change in any child is reported as a
	 * change of the whole merged list.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		adapters.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void setNoItemsText(String noItemsText) {
		this.noItemsText = noItemsText;
		notifyDataSetChanged();
	}

	/**
	 * Nothing is cached: the counts are summed on each call, so they follow the children's current
	 * data.
	 */
	private int filas() {
		int total = 0;
		for (ListAdapter adapter : adapters) {
			total += adapter.getCount();
		}
		return total;
	}

	private boolean mostrandoNoItems() {
		// With a null text the placeholder is off, so an adapter with no rows reports 0, as
		// MergeAdapterTest checks.
		return noItemsText != null && filas() == 0;
	}

	@Override
	public int getCount() {
		return mostrandoNoItems() ? 1 : filas();
	}

	/**
	 * The adapter holding the row at position; position is left relative to it in posicion[0].
	 */
	private ListAdapter adapterDe(int[] posicion) {
		// Example: children with 2 and 1 rows and position 2: 2 is not below 2, so it becomes 0
		// and the second adapter is returned, holding that row at 0.
		for (ListAdapter adapter : adapters) {
			if (posicion[0] < adapter.getCount()) {
				return adapter;
			}
			posicion[0] -= adapter.getCount();
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		if (mostrandoNoItems()) {
			return noItemsText;
		}
		int[] posicion = { position };
		return adapterDe(posicion).getItem(posicion[0]);
	}

	@Override
	public long getItemId(int position) {
		// Ids are merged positions, not the children's own ids.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 so type 0 stays reserved for the no-items row.
		int tipos = 1;
		for (ListAdapter adapter : adapters) {
			tipos += adapter.getViewTypeCount();
		}
		return tipos;
	}

	/**
	 * Type 0 is the no-items row; each adapter's own types follow, one block per adapter.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mostrandoNoItems()) {
			return 0;
		}
		int[] posicion = { position };
		int base = 1;
		for (ListAdapter adapter : adapters) {
			if (posicion[0] < adapter.getCount()) {
				int tipo = adapter.getItemViewType(posicion[0]);
				// Example: a first adapter with 2 types and a second with 1; the second's type 0
				// becomes 1 + 2 + 0 = 3. Negative types, such as AdapterView's ignore marker, are
				// returned unchanged so the list does not recycle those rows.
				return tipo < 0 ? tipo : base + tipo;
			}
			posicion[0] -= adapter.getCount();
			base += adapter.getViewTypeCount();
		}
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the no-items row and any child row can be disabled, so the list asks
		// isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (mostrandoNoItems()) {
			return false;
		}
		int[] posicion = { position };
		return adapterDe(posicion).isEnabled(posicion[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mostrandoNoItems()) {
			TextView texto = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			// 12 dp turned into pixels with the screen density, e.g. 12 × 2.0 = 24 px on a
			// density-2 screen.
			int margen = (int) (12 * parent.getResources().getDisplayMetrics().density);
			texto.setPadding(margen, margen, margen, margen);
			texto.setText(noItemsText);
			return texto;
		}
		int[] posicion = { position };
		return adapterDe(posicion).getView(posicion[0], convertView, parent);
	}
}
