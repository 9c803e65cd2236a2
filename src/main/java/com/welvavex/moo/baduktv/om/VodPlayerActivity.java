package com.welvavex.moo.baduktv.om;

import android.app.Activity;
import android.os.Bundle;

import com.welvavex.moo.baduktv.om.data.OoyalaManager;
import com.ooyala.android.OoyalaPlayer;

import java.util.List;
import java.util.Map;

/**
 * Plays one video of the VOD list. It is started with the list's rows as "AssetItem" and the
 * chosen row as "position", and plays that row's embed code.
 */
public class VodPlayerActivity extends Activity {

	private OoyalaPlayer mOoyalaPlayer;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.vod_player_view);

		Debug.log("VodPlayerActivity onCreate");

		List<Map<String, Object>> assetItems = (List<Map<String, Object>>) getIntent().getSerializableExtra("AssetItem");
		String embedCode = assetItems.get(getIntent().getIntExtra("position", 0)).get("embed_code").toString();

		OoyalaManager.getInstance().createPlayer((SimplePlayerLayout) findViewById(R.id.simplePlayer));
		mOoyalaPlayer = OoyalaManager.getInstance().getPlayer();

		if (mOoyalaPlayer.setEmbedCode(embedCode)) {
			mOoyalaPlayer.play();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOoyalaPlayer.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOoyalaPlayer.suspend();
	}
}
