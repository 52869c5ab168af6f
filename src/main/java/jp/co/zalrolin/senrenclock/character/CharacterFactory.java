/*
 * Static factory that maps an integer character code to a new Character subclass built from the
 * given Context's resources.
 */
package jp.co.zalrolin.senrenclock.character;

import android.content.Context;

/**
 * キャラクター生成用ファクトリー
 */
public final class CharacterFactory {

    private CharacterFactory() {
    }


    /**
     * Integer codes accepted by createCharacter; each value selects one subclass in its switch.
     */
    public static class CharacterType {
        /** 吉野 */
        public static final int YOSHINO = 0;
        /** まこ */
        public static final int MAKO = 1;
        /** 村雨 */
        public static final int MURASAME = 2;
        /** レナ */
        public static final int RENA = 3;
    }

    /** キャラクター生成 */
    public static Character createCharacter(Context context, int characterType) {
        // Every call builds a fresh instance, which loads all of that character's resource arrays
        // in its constructor.
        Character character;
        switch (characterType) {
            case CharacterType.YOSHINO:
                character = new CharacterYoshino(context);
                break;

            case CharacterType.MAKO:
                character = new CharacterMako(context);
                break;

            case CharacterType.MURASAME:
                character = new CharacterMurasame(context);
                break;

            case CharacterType.RENA:
                character = new CharacterRena(context);
                break;

            // Any code outside 0-3 yields null, so callers must check the result before use.
            default:
                character = null;
                break;
        }
        return character;
    }

}
