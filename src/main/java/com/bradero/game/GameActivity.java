package com.bradero.game;

/**
 * The game's launcher activity.
 */
public class GameActivity extends GameBaseActivity {

    public GameActivity() {
        m_DataFileName = "main.1.com.bradero.lib.obb";
    }
}
