/*
 * Keeps a static reference to the running Application, set in onCreate, so getInstance returns it
 * from then on and returns null before onCreate runs.
 */
package com.galvanor.wrongnote;

import android.app.Application;
import android.content.res.Configuration;

public class WrongNoteApplication extends Application{
    private static WrongNoteApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }

    public static WrongNoteApplication getInstance(){
        return instance;
    }

}
