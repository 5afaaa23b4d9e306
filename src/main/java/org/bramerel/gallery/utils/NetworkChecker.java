/*
 * Reports whether any network known to the system's ConnectivityManager is in the CONNECTED state,
 * using the Context given at construction.
 */
package org.bramerel.gallery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker
{

    private Context context;
    
    public NetworkChecker(Context context)
    {
        this.context =context;
    }
    
    /**
     * Returns true as soon as one network is connected and logs that network's type name. Returns
     * false when the service or its network list is null, or when the list is empty.
     */
    public boolean isNetworkAvailable()
    {
        boolean available = false;
        /** Getting the system's connectivity service */
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
        if (connectivityManager != null)
        {
            /** Getting all the network info */
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null)
            {
                /** Finally check for the network states */
                for (int i = 0; i < networkInfo.length; i++)
                {
                    // The loop breaks at the first connected entry, so no later entry can clear
                    // the result. The else branch therefore matters only before any match.
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        Log.d("Network", "NETWORKnAME: " + networkInfo[i].getTypeName());
                        available = true;
                        break;
                    }
                    else
                    {
                        available = false;
                    }
                }
    
            }
        }
    
        return available;
    }
    
}
