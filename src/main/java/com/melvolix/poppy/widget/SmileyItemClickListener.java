/*
 * Forwards a smiley grid tap to the panel's listener with the NameCount at that position, taken
 * from the same list the grid's adapter shows; blank filler cells have no name and are ignored,
 * while the delete cell is passed on.
 */
package com.melvolix.poppy.widget;

import android.view.View;
import android.widget.AdapterView;

import com.melvolix.poppy.model.NameCount;

import java.util.List;

class SmileyItemClickListener implements AdapterView.OnItemClickListener {

    SmileyItemClickListener(SmileyPanel smileypanel, List list)
    {
        smileyPanel = smileypanel;
        items = list;
    }

    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{

		if (smileyPanel.itemClickListener != null)
		{

			NameCount info = (NameCount)items.get(arg2);
			if (info.name != null) {
				smileyPanel.itemClickListener.onSmileyClick(arg1, info);
			}
		}
	
		
	}
	final SmileyPanel smileyPanel;
	final List items;
}
