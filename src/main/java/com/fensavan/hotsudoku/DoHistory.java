/*
 * Records cell fills as a linear undo/redo list with a cursor, m_nPos. Entries below the cursor
 * count as applied, and entries at or above it are waiting for Redo. Undo steps the cursor back
 * and returns that entry, while Redo returns the entry at the cursor and steps forward.
 */
package com.fensavan.hotsudoku;

import java.util.ArrayList;

public class DoHistory {
	private ArrayList<HistoryItem> m_fillhistory_list = new ArrayList<HistoryItem>();

	int					m_nPos = 0;

	public class HistoryItem {
		byte	row;
		byte	col;
		byte	old_value;
		byte	new_value;
	}

    public void AddFillHistory(byte row, byte col, byte old_value, byte new_value) {
    	try {
    		HistoryItem  item = new HistoryItem();
    		item.row = row;
    		item.col = col;
    		item.old_value = old_value;
    		item.new_value = new_value;
    		
    		// Adding after undos drops the redo tail. With 5 entries and m_nPos at 3, indices 3
    		// and 4 are removed before the append, which leaves m_nPos at 4.
    		if (m_nPos < m_fillhistory_list.size()) {
    			while (m_fillhistory_list.size() > m_nPos) {
    				m_fillhistory_list.remove(m_nPos);
    			}
    		}
    		m_fillhistory_list.add(item);
    		m_nPos = m_fillhistory_list.size();
    	} catch (Exception e) {
    		
    	}
    }
    public HistoryItem Redo() {
    	HistoryItem   item = null;
    	try {
    		if (m_nPos < m_fillhistory_list.size()) {
    			item =  m_fillhistory_list.get(m_nPos);
    			m_nPos++;
    		}
    	} catch (Exception e) {
    		item = null;
    	}
    	return item;
    }
    public HistoryItem Undo() {
    	HistoryItem   item = null;
    	try {
    		if (m_nPos > 0) {
    			m_nPos--;
    			item =  m_fillhistory_list.get(m_nPos);
    		}
    	} catch (Exception e) {
    		
    	}
    	return item;
    }
    
    public boolean CanRedo() {
    	return (m_nPos < m_fillhistory_list.size());
    }
    public boolean CanUndo() {
    	return (m_nPos > 0);
    }
    
    
}
