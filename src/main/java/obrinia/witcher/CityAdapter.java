package obrinia.witcher;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * City names for the city choice dialog, each shown in the row layout's R.id.tvCity.
 */
public class CityAdapter extends ArrayAdapter<String> {
	public CityAdapter(Context context, int resource, String[] cities) {
		super(context, resource, R.id.tvCity, cities);
	}
}
