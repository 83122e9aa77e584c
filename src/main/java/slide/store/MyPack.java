/*
 * Holds one store pack's catalog fields and, on construction, reads pack_info.txt from the asset
 * folder named by its SKU, split into lines. IsOwned reports the stored boolean preference
 * "UnlockedPack_" plus SKU, defaulting to false.
 */
package slide.store;

import android.content.Context;

import slide.photoWallpaper.SlideUtil;

public class MyPack
{
	public String Type;
	public String Sku;
	public String Name;
	public String Summary;
	public String Price;
	public String Description;
	public String[] PackInfo;
	
	public MyPack(Context context
			, String type, String sku, String name, String summary
			, String price, String description)
	{
		this.Type = type;
		this.Sku = sku;
		this.Name = name;
		this.Summary = summary;
		this.Price = price;
		this.Description = description;
		
		String s = SlideUtil.GetTextFromAsset(context, Sku + "/pack_info.txt");
		PackInfo = s.split("\n");
	}

	public boolean IsOwned(Context cx)
	{
		if (SlideUtil.GetPreference(cx, "UnlockedPack_" + Sku, false))
			return true;
		return false;
	}
}
