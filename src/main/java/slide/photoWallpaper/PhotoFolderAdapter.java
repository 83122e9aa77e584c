/*
 * Renders each node of a tree of folder ids as a row showing the folder name, its photo count in
 * smaller grey text, and a checkbox that reflects whether the id is in a shared set of selected
 * ids. The caller supplies both the selected set and the id-to-folder lookup. The set is changed
 * in place whenever a checkbox toggles, so the caller sees selections directly. Clicking a row
 * that has children falls through to the base adapter, while clicking a leaf row toggles its
 * checkbox.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Set;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

class PhotoFolderAdapter extends AbstractTreeViewAdapter<Long>  {
	/**
	 * Selected folder ids, shared with whoever created the adapter and edited directly by the
	 * checkbox listener.
	 */
	private Set<Long> m_selected;
	/**
	 * Maps tree node ids to folder data; updateView expects an entry for every id it displays.
	 */
	private Hashtable<Long,MyFolder> m_folderLookup;
	
	public PhotoFolderAdapter(
	        Activity activity,
	        Set<Long> selected,
	        TreeStateManager<Long> treeStateManager,
	        Hashtable<Long,MyFolder> folderLookup,
	        int numberOfLevels) {

	    super(activity, treeStateManager, numberOfLevels);
	    m_selected = selected;
	    m_folderLookup = folderLookup;
	}	
	
    // Force all indicators to the right
	@Override
	public void setIndicatorGravity(int gravity) {
		// Ignores the requested gravity so the expand indicator is always right-aligned and
		// vertically centred.
		indicatorGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	}
	
    @Override
    public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        final LinearLayout viewLayout = (LinearLayout)
        		inflater.inflate(R.layout.list_item_folder, null);
        // New rows are filled by the same updateView used for recycled rows.
        return updateView(viewLayout, treeNodeInfo);
    }	

    @Override
    public LinearLayout updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
        long id = treeNodeInfo.getId();
        // An id missing from the lookup gives null here, and the field reads below would then
        // throw.
        MyFolder folder = m_folderLookup.get(id);

        final LinearLayout viewLayout = (LinearLayout) view;
        
        TextView tvFolder = (TextView) viewLayout.findViewById(R.id.m_tvFolder);
        String text = folder.FolderName + "  (" + folder.PhotoCount + ")"; 
		Spannable spannable = new SpannableString(text); 
		// The start offset skips the name and its two spaces, e.g. "Camera  (12)" gives start 8,
		// so the grey, smaller span covers exactly "(12)".
		int start = folder.FolderName.length() + 2;
		int end = text.length();
		spannable.setSpan(new ForegroundColorSpan(0xFFAAAAAA), start, end, 0); // grey
		spannable.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);
		tvFolder.setText(spannable, TextView.BufferType.SPANNABLE);
	    
        CheckBox checkBox = (CheckBox) viewLayout.findViewById(R.id.m_checkBox);
        
        // The tag carries the node id so the single shared listener can tell which folder a
        // checkbox belongs to.
        checkBox.setTag(treeNodeInfo.getId());
        // If a recycled view still has the listener attached, it fires here with the new tag and
        // the value taken from m_selected, so the set ends up unchanged.
        checkBox.setChecked(m_selected.contains(treeNodeInfo.getId()));
        checkBox.setOnCheckedChangeListener(onCheckedChange);
        
        return viewLayout;
    }   
    
    /**
     * One listener instance serves every row and routes by the checkbox tag.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	Long folderID = (Long) buttonView.getTag();
        	changeSelected(isChecked, folderID);
        }
    };
    
    /**
     * Adds or removes the id; because it is a Set, a repeated add or remove leaves it as it was.
     */
    private void changeSelected(boolean isChecked, Long folderID) {
        if(isChecked) {
            m_selected.add(folderID);
        } 
        else {
            m_selected.remove(folderID);
        }
    }
    
    @Override
    public void handleItemClick(View view, Object id) {
        Long longId = (Long) id;
        TreeNodeInfo<Long> info = getManager().getNodeInfo(longId);
        
    	// Nodes with children expand or collapse through the base class, while leaves toggle their
    	// selection.
    	if (info.isWithChildren()) {
	        super.handleItemClick(view, id);
    	}
    	else {
    		 ViewGroup vg = (ViewGroup) view;
    		 CheckBox checkbox = (CheckBox) vg.findViewById(R.id.m_checkBox);
    		 // performClick toggles the checkbox and fires onCheckedChange, which updates
    		 // m_selected.
    		 checkbox.performClick();
    	}
    }    

    @Override
    public long getItemId(int position) {
        // Reports the tree id at the position rather than the position itself.
        return getTreeId(position);
    }

}
