/*
 * Gives the widget list a MyRemoteViewsFactory built with the application context and the binding
 * intent that carries the widget id.
 */
package com.pelnemex.technovert.common;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new MyRemoteViewsFactory(this.getApplicationContext(), intent));
    }
}
