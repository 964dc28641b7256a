package pushUrl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class ParanoidUrlManager {

    private Activity currActivity;

    public void SendUrl(String incomingUrl){

        currActivity = UnityPlayer.currentActivity;

        // Try opening the link inside the Facebook app, fall back to a plain view intent
        try {
            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + Uri.encode(incomingUrl));
            currActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception ex){
            // This runs when the first launch throws, for example when nothing handles that
            // scheme. Exceptions here reach the caller.
            currActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(incomingUrl)));
        }

    }

}
