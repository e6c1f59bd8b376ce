/*
 * Shows a multiple-choice list of game modes, with buttons to check all of them, clear all of
 * them, or save the choice. The save ("quick") button writes each checked state to the default
 * shared preferences as "Game0" to "Game31", adds the same flags to the result intent, and closes
 * the screen. The "pro" extra and the "pref_facebookmodeunlocked" preference, passed to
 * GameActivity.isGameProOnly, decide which modes are locked. Locked modes are shown in
 * parentheses, kept unchecked, and open AboutActivity when tapped.
 */
package sylalio.games.reactor;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class SelectModesActivity extends ListActivity {
	private boolean pro = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle b = getIntent().getExtras();
        
        if (b != null){
        	Tools.log("Is pro? : " + b.getBoolean("pro"));
        }
        
        // When the intent has no extras, the screen is treated as not pro.
        pro =  b!= null ? b.getBoolean("pro"):false;

        
        setContentView(R.layout.start_menu_layout);	
        Button quick = findViewById(R.id.button_quick);
        quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent();
            	Bundle result = new Bundle();
            	result.putString("Return1", "Val1");
            	result.putString("Return2", "val1");
            	i.putExtras(result);
            	setResult(RESULT_OK, i);
            	
            	ListView l = getListView();
            	SparseBooleanArray boxValues = l.getCheckedItemPositions();
            	
            	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SelectModesActivity.this);
                SharedPreferences.Editor e = settings.edit();
                
            	// A fixed 32 positions are handled, and SparseBooleanArray.get returns false for
            	// any position that was never checked.
            	for (int j=0; j < 32; j++){
            		Tools.log("" + j + "> " + (boxValues.get(j)? "checked": "not checked"));	
                    e.putBoolean("Game" + j, boxValues.get(j));
                    i.putExtra("Game" + j, boxValues.get(j));
            	}
            	
            	// commit writes synchronously, so the choices are stored before finish closes the
            	// screen.
            	e.commit();
            	
            	// destroy
            	finish();

            }
        });
        
        Button all = findViewById(R.id.button_all);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SelectModesActivity.this);
                boolean facebookModeUnlocked = settings.getBoolean("pref_facebookmodeunlocked", false);

            	for (int i=0; i< 32; i++){
            		// Each item is checked first, and a locked item is then unchecked again, so
            		// select-all skips locked modes.
            		getListView().setItemChecked(i, true);
            		if (!pro && GameActivity.isGameProOnly(i, facebookModeUnlocked)){
            			getListView().setItemChecked(i, false);
            		}
            	}
            }
        });
        
        
        Button none = findViewById(R.id.button_none);
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	for (int i=0; i< 32; i++){
            		getListView().setItemChecked(i, false);
            	}
            }
        });
        
        
        
        String[] gamenames = getResources().getStringArray(R.array.game_names);
        
        if (!pro){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            boolean facebookModeUnlocked = settings.getBoolean("pref_facebookmodeunlocked", false);

        	// The game_names array must hold at least 32 entries, or indexing here throws.
        	for (int i=0; i<32 ; i++){
        		if (GameActivity.isGameProOnly(i, facebookModeUnlocked)){
        			gamenames[i] = "(" + gamenames[i] + ")";
        		}
        	}
        }
    	
        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.list_multiplechoice, gamenames);
        
        setListAdapter(adapter);
        
        ListView l = getListView();
        l.setItemsCanFocus(false);
        // In multiple choice mode a tap toggles the check before the click listener runs, so the
        // listener has to undo that toggle on locked items.
        l.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        
        
        // The unlock flag is read once here and captured by the click listener, so the list keeps
        // the unlock state from when the screen was created.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean facebookModeUnlocked = settings.getBoolean("pref_facebookmodeunlocked", false);

        l.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is used as a position because ArrayAdapter returns the position as the
				// item id.
				if (!pro && GameActivity.isGameProOnly((int) id, facebookModeUnlocked)){
        			((ListView) parent).setItemChecked((int) id, false);
        			
        			Tools.log("pro item clicked!");
        			startActivity(new Intent(SelectModesActivity.this, AboutActivity.class).putExtra("game", id));
        		}
				
			}
        	
        });

        
        for (int i=0; i< 32; i++){
    		// Modes with no saved value default to checked, so on a first run every unlocked mode
    		// starts checked. This restore runs after the adapter and choice mode are set, because
    		// ListView ignores setItemChecked while its choice mode is none.
    		l.setItemChecked(i, settings.getBoolean("Game" + i, true));
    		if (!pro && GameActivity.isGameProOnly(i, facebookModeUnlocked)){
    			l.setItemChecked(i, false);
    		}
    	}
    }
    
    
}
