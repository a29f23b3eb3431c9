// Stand-in for the AdsMogo SDK's configuration center: the rations come from com/adsmogo/rations.json on the class path, no network.
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsMogoConfigCenter {
	/** Every ration, in the order they are tried; a test may replace it (and restore it with load()). */
	public static List<Ration> rations = load();

	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();
	private final int adType;

	public AdsMogoConfigCenter(int adType) {
		this.adType = adType;
	}

	public int getAdType() {
		return adType;
	}

	/** The rations that serve this center's ad type. */
	public List<Ration> getRations() {
		List<Ration> list = new ArrayList<Ration>();
		for (Ration ration : rations) {
			if ((ration.adtype & adType) != 0) {
				list.add(ration);
			}
		}
		return list;
	}

	public static List<Ration> load() {
		List<Ration> list = new ArrayList<Ration>();
		try {
			InputStream in = AdsMogoConfigCenter.class.getResourceAsStream("/com/adsmogo/rations.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Ration ration = new Ration(o.getString("type"), o.getString("name"), o.getString("key"), o.getInt("adtype"));
				ration.testmodel = o.optBoolean("testmodel");
				list.add(ration);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "rations err:" + e);
		}
		return list;
	}
}
