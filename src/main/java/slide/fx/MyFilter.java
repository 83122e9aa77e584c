/*
 * Loads, serializes and compares filter definitions kept as pipe-separated records. InitFilters
 * reads the raw filters resource line by line, turns each line of at least twelve fields into a
 * MyFilter through StringToFilter, and fills the static ordered list and the name-keyed table that
 * GetFilters and lookups read, so it must run before them. Each instance holds nine attribute
 * strings plus P_Other, a string of key=value pairs. GetOtherValues parses P_Other into a fresh
 * table and SetOtherValues rebuilds it, so each set or remove rewrites the whole string.
 * FilterToString produces the record text that the comparison methods match on.
 */
package slide.fx;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

import slide.photoWallpaper.R;
import slide.photoWallpaper.SlideUtil;

/**
 * A filter definition stored as twelve pipe-separated fields: group, name, the nine P_ attributes,
 * then P_Other as "key=value" pairs joined by "¬".
 */
public class MyFilter 
{
	public String Group;
	public String Name;
	public String Location;
	public String P_Color;
	public String P_Effect;
	public String P_Composite;
	public String P_Light;
	public String P_Overlay;
	public String P_Vignette;
	public String P_Crop;
	public String P_Frame;
	public String P_Collage;
	public String P_Other;
	
	/**
	 * Group, name and the ten attribute fields; InitFilters skips shorter lines, and
	 * StringToFilter turns them into an empty filter.
	 */
	public final static int MinNoTokens = 12;
	
	/**
	 * Filled by InitFilters in resource order; Filters maps Name to filter, so with duplicate
	 * names the later line wins in the table while both stay in the list.
	 */
	public static ArrayList<MyFilter> FiltersOrdered;
	public static Hashtable<String, MyFilter> Filters;
	public static ArrayList<MyFilter> Favorites;
	
	public MyFilter(String group, String name)
	{
		Group = group;
		Name = name;
	}
	
	/**
	 * Group and name are stored as given, and each attribute goes through StringOrNullToNull; the
	 * rest of the class treats a null attribute as absent.
	 */
	public MyFilter(String group, String name, String pColor, String pEffect, String pComposite, String pLight, 
		String pOverlay, String pVignette, String pCrop, String pFrame, String pCollage, String pOther)
	{
		Group = group;
		Name = name;
		P_Color = SlideUtil.StringOrNullToNull(pColor);
		P_Effect = SlideUtil.StringOrNullToNull(pEffect);
		P_Composite = SlideUtil.StringOrNullToNull(pComposite);
		P_Light = SlideUtil.StringOrNullToNull(pLight);
		P_Overlay = SlideUtil.StringOrNullToNull(pOverlay);
		P_Vignette = SlideUtil.StringOrNullToNull(pVignette);
		P_Crop = SlideUtil.StringOrNullToNull(pCrop);
		P_Frame = SlideUtil.StringOrNullToNull(pFrame);
		P_Collage = SlideUtil.StringOrNullToNull(pCollage);
		P_Other = SlideUtil.StringOrNullToNull(pOther);
	}

	/**
	 * Full twelve-field record including group, name and every P_Other pair, in the layout
	 * StringToFilter reads.
	 */
	@Override public String toString() { return FilterToString(this, true, true);}
	public String toString(boolean fullFilter, boolean withOtherAttribs) { return FilterToString(this, fullFilter, withOtherAttribs);}
	

	/**
	 * Group and name are blanked and zoom and rotate pairs are dropped, so two filters match when
	 * their remaining attributes serialize identically.
	 */
	public static boolean CompareFilters(MyFilter filter1, MyFilter filter2)
	{
		// compare just the attributes, ignoring group and name
		return FilterToString(filter1, false, false).equals(FilterToString(filter2, false, false));
	}
	
	/**
	 * type must not be null, since equals is called on it first; a color type such as "Lomo"
	 * compares only P_Color, an effect type such as "Mirror" compares only P_Effect, and any type
	 * not listed returns false.
	 */
	public static boolean CompareFilters(MyFilter filter1, MyFilter filter2, String type)
	{
		if (type.equals("Ready Made") || type.equals("My Favorites")) return FilterToString(filter1, false, false).equals(FilterToString(filter2, false, false));
		
		if (IsColorFilter(type))
			return SlideUtil.CompareNullableStrings(filter1.P_Color, filter2.P_Color);
		else if (type.equals("Vignette"))
			return SlideUtil.CompareNullableStrings(filter1.P_Vignette, filter2.P_Vignette);
		else if (type.equals("Crop"))
			return SlideUtil.CompareNullableStrings(filter1.P_Crop, filter2.P_Crop);
		else if (IsEffectFilter(type))
			return SlideUtil.CompareNullableStrings(filter1.P_Effect, filter2.P_Effect);
		else if (type.equals("Collage"))
			return SlideUtil.CompareNullableStrings(filter1.P_Collage, filter2.P_Collage);
		
		return false;
	}
	
	/**
	 * Builds a new instance through the full constructor with the same group, name and attributes;
	 * Location is not passed, so the copy's Location is null.
	 */
	public MyFilter Clone()
	{
		return new MyFilter(Group, Name, P_Color, P_Effect, P_Composite, P_Light, P_Overlay, P_Vignette, P_Crop, P_Frame, P_Collage, P_Other);
	}
	
	/**
	 * Group, Name and Location stay as they are; of P_Other only filmgrain and datestamp are taken
	 * from source, so keys like zoom and rotate in this filter survive.
	 */
	public void CopyAttributes(MyFilter source)
	{
		P_Color = source.P_Color;
		P_Effect = source.P_Effect;
		P_Composite = source.P_Composite;
		P_Light = source.P_Light;
		P_Overlay = source.P_Overlay;
		P_Vignette = source.P_Vignette;
		P_Crop = source.P_Crop;
		P_Frame = source.P_Frame;
		P_Collage = source.P_Collage;
		{
			// A filmgrain of zero or less, or none at all, removes the key here instead of storing
			// 0.
			float filmgrain = source.GetOtherValue("filmgrain", 0.0f);
			if (filmgrain > 0.0f) SetOtherValue("filmgrain", filmgrain);
			else RemoveOtherValue("filmgrain");
		}
		{
			String datestamp = source.GetOtherValue("datestamp", null);
			if (datestamp != null) SetOtherValue("datestamp", datestamp);
			else RemoveOtherValue("datestamp");
		}
	}
	
	/**
	 * Example: P_Other "zoom=1.5¬grain=2" yields "grain=2"; a null P_Other, or one holding only
	 * zoom and rotate, yields null. Pair order follows Hashtable iteration, not the stored order.
	 */
	public String P_OtherIgnoreZoomRotate()
	{
		String answers = "";
		if (P_Other == null) return null;
		Hashtable<String, String> otherValues = GetOtherValues();
		for (String key : otherValues.keySet())
		{
			if (!key.equals("zoom") && !key.equals("rotate"))
				answers += key + "=" + otherValues.get(key) + "¬";
		}
		// Drops the trailing "¬" separator.
		if (answers.length() > 0) return answers.substring(0, answers.length() - 1);
		else return null;
	}
	
	/**
	 * Returns true if the filter has color or effect, or vignette when not a preview.
	 */
	public boolean NeedProcessBytes(boolean preview)
	{
		if (P_Color != null || P_Effect != null)
			return true;
		if (!preview && P_Vignette != null)
			return true;
		return false;
	}

	/**
	 * Parses on every call; a stored value that is not a number throws NumberFormatException.
	 */
	public float GetOtherValue(String key, float defaultValue)
	{
		Hashtable<String, String> otherValues = GetOtherValues();
		if (otherValues.containsKey(key)) return Float.parseFloat(otherValues.get(key));
		return defaultValue;
	}

	public String GetOtherValue(String key, String defaultValue)
	{
		Hashtable<String, String> otherValues = GetOtherValues();
		if (otherValues.containsKey(key)) return otherValues.get(key);
		return defaultValue;
	}

	/**
	 * Stored with Java float-to-string conversion, e.g. 0.5f becomes "0.5".
	 */
	public void SetOtherValue(String key, float value)
	{
		SetOtherValue(key, value + "");
	}

	/**
	 * Reparses P_Other, replaces any existing value for key and rewrites the whole string; a key
	 * or value containing "=" or "¬" would not read back as the same pair.
	 */
	public void SetOtherValue(String key, String value)
	{
		Hashtable<String, String> otherValues = GetOtherValues();
		otherValues.put(key, value);
		SetOtherValues(otherValues);
	}

	/**
	 * P_Other is only rewritten when the key exists.
	 */
	public void RemoveOtherValue(String key)
	{
		Hashtable<String, String> otherValues = GetOtherValues();
		if (otherValues.containsKey(key))
		{
			otherValues.remove(key);
			SetOtherValues(otherValues);
		}
	}

	public Hashtable<String, String> GetOtherValues()
	{
		Hashtable<String, String> otherValues = new Hashtable<String, String>();
		if (P_Other != null)
		{
			// Duplicate keys keep the last value; a pair like "a=b=c" keeps only "b", and "a" or
			// "a=" is dropped because split yields a single token.
			String[] pairs = P_Other.split("¬");
			for (String pair : pairs)
			{
				String[] command = pair.split("=");
				if (command.length >= 2) otherValues.put(command[0], command[1]);
			}
		}
		return otherValues;
	}

	/**
	 * An empty table sets P_Other to null rather than to an empty string.
	 */
	public void SetOtherValues(Hashtable<String, String> otherValues)
	{
		String answers = "";
		for (String key : otherValues.keySet())
		{
			answers += key + "=" + otherValues.get(key) + "¬";
		}
		if (answers.length() > 0) P_Other = answers.substring(0, answers.length() - 1);
		else P_Other = null;
	}

	/**
	 * Gets the ColorSplit for a Color Filter: the Color, then brightness, contrast and desaturate.
	 * For example, "vintage,4,2,4" yields { "vintage", { 4, 2, 4 } }.
	 */
	public ColorSplit GetColorSplit()
	{
		ColorSplit toReturn = new ColorSplit();
		// Defaults 0, 1, 0 apply when P_Color is null or has fewer than four comma fields, and
		// Color then stays null only if P_Color is null; each unparsable number keeps its own
		// default, e.g. "lomo,x,1.2,3" gives { 0, 1.2, 3 }.
		toReturn.Values = new float[]{ 0, 1, 0 };
		if (P_Color != null)
		{
			String[] vals = P_Color.split(",");
			toReturn.Color = vals[0];
			if (vals.length >= 4)
			{
				try { toReturn.Values[0] = Float.parseFloat(vals[1]); } catch(NumberFormatException nfe) {}
				try { toReturn.Values[1] = Float.parseFloat(vals[2]); } catch(NumberFormatException nfe) {} 
				try { toReturn.Values[2] = Float.parseFloat(vals[3]); } catch(NumberFormatException nfe) {} 
			}
		}
		return toReturn;
	}
	
	/**
	 * Replaces both static collections on each call; lines are split only on "\n".
	 */
	public static void InitFilters(Context context)
	{
		FiltersOrdered = new ArrayList<MyFilter>();
		Filters = new Hashtable<String, MyFilter>();
		String[] theFilters = SlideUtil.GetText(context, R.raw.filters).split("\n");
		for (String filterLine : theFilters)
		{
			// The pipe is escaped because split takes a regular expression; split also drops
			// trailing empty strings, so a line ending in empty fields can fall below MinNoTokens
			// and be skipped.
			String[] filterTokens = filterLine.split("\\|");
			if (filterTokens.length >= MinNoTokens)
			{
				MyFilter filterNew = StringToFilter(filterTokens);
				FiltersOrdered.add(filterNew);
				Filters.put(filterNew.Name, filterNew);
			}
		}
	}
		
	/**
	 * Group names whose filters CompareFilters matches on P_Color; null returns false.
	 */
	public static boolean IsColorFilter(String filterType)
	{
		return filterType != null && (filterType.equals("Vintage") || filterType.equals("Lomo") || filterType.equals("Cinematic") || filterType.equals("Funky"));
	}

	/**
	 * Group names whose filters CompareFilters matches on P_Effect; null returns false.
	 */
	public static boolean IsEffectFilter(String filterType)
	{
		return filterType != null && (filterType.equals("Mirror") || filterType.equals("Distort") || filterType.equals("Tilt-shift"));
	}
	
	/**
	 * Returns true if the filter composition can be processed on the full image.
	 */
	public boolean CanProcessFullResolution() 
	{
		// Any effect or overlay rules out full resolution; so do the two pencil values, compared
		// with the whole P_Color string, so extra comma values would not match.
		if (P_Effect != null || P_Overlay != null)
			return false;
		if (P_Color != null && (P_Color.equals("pencil wb") || P_Color.equals("pencil bw")))
			return false;
		return true;
	}
	
	public static MyFilter StringToFilter(String filter)
	{
		String[] tokens = filter.split("\\|");
		return StringToFilter(tokens);
	}
	
	public static MyFilter StringToFilter(String[] tokens)
	{
		// Tokens past the twelfth are ignored; a shorter array gives a filter with empty group and
		// name and all attributes null.
		if (tokens.length >= MinNoTokens)
			return new MyFilter(tokens[0], tokens[1], tokens[2], tokens[3], tokens[4], tokens[5], tokens[6], tokens[7], tokens[8], tokens[9], tokens[10], tokens[11]);
		else
			return new MyFilter("", "");
	}
	
	/**
	 * Null fields are written as empty text so every field keeps its position, and without
	 * fullFilter the group and name slots are left empty. Example: only P_Color "vintage,4,2,4"
	 * set, with fullFilter false, gives "||vintage,4,2,4|" followed by eight more pipes.
	 */
	public static String FilterToString(MyFilter filter, boolean fullFilter, boolean withOtherAttribs)
	{
		String answers = "";
		if (fullFilter)
			answers += SlideUtil.StringOrNullToEmptyString(filter.Group) + "|" + SlideUtil.StringOrNullToEmptyString(filter.Name) + "|";
		else
			answers += "||";
		
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Color) + "|"; 
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Effect) + "|"; 
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Composite) + "|"; 
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Light) + "|"; 
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Overlay) + "|"; 
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Vignette) + "|"; 
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Crop) + "|"; 
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Frame) + "|";
		answers += SlideUtil.StringOrNullToEmptyString(filter.P_Collage) + "|";
		if (withOtherAttribs)
			answers += SlideUtil.StringOrNullToEmptyString(filter.P_Other);
		else
			answers += SlideUtil.StringOrNullToEmptyString(filter.P_OtherIgnoreZoomRotate());
		return answers;
	}
	
	public static ArrayList<MyFilter> GetFilters(String filterGroup)
	{
		ArrayList<MyFilter> filterList = new ArrayList<MyFilter>();
		// "My Favorites" returns the Favorites list itself, not a copy; other groups get a new
		// list in resource order. filterGroup must not be null.
		if (filterGroup.equals("My Favorites")) return Favorites;
		for (MyFilter filter : FiltersOrdered)
		{
			if (filter.Group.equals(filterGroup))
				filterList.add(filter);
		}
		return filterList;
	}
}
