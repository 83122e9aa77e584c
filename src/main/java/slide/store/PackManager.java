/*
 * Builds a shared pack catalog once from a raw resource in which each line holds pipe-separated
 * type, SKU, name, summary, price and description. Lines with fewer than six fields are skipped,
 * and extra fields are ignored. InitPacks must run before GetPacks or IsPackType; later calls to
 * it do nothing.
 */
package slide.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

import slide.photoWallpaper.R;
import slide.photoWallpaper.SlideUtil;

public class PackManager {
	public static String NewPack = "pack_bg_summer";

	public static ArrayList<MyPack> PacksOrdered;
	public static Hashtable<String, MyPack> Packs;

	public static void InitPacks(Context context) {
		if (PacksOrdered == null) {
			PacksOrdered = new ArrayList<MyPack>();
			Packs = new Hashtable<String, MyPack>();

			String s = SlideUtil.GetText(context, R.raw.packs);
			String[] lines = s.split("\n");
			String[] fields;
			MyPack pack;

			for (String line : lines) {
				fields = line.split("\\|");
				if (fields.length >= 6) {
					pack = new MyPack(context, fields[0], fields[1], fields[2],
							fields[3], fields[4], fields[5]);
					PacksOrdered.add(pack);
					// PacksOrdered keeps file order for GetPacks, while the table is keyed by SKU,
					// so a repeated SKU appears twice in the list but maps to its later entry.
					Packs.put(pack.Sku, pack);
				}
			}
		}
	}

	public static ArrayList<String> GetPacks(String Type) {
		ArrayList<String> list = new ArrayList<String>();
		for (MyPack pack : PacksOrdered) {
			if (pack.Type.equals(Type))
				list.add(pack.Sku);
		}
		return list;
	}

	public static boolean IsPackType(String sku, String Type) {
		return Packs.containsKey(sku) && Packs.get(sku).Type.equals(Type);
	}

}
