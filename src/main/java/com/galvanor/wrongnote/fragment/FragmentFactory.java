package com.galvanor.wrongnote.fragment;

import android.util.SparseArray;

/**
 * Hands out the app's fragments by index (0 knowledge points, 1 wrong questions of a knowledge
 * point, 2 favourites); each is created once and handed back until it is removed.
 */
public class FragmentFactory {
    private static SparseArray<EphoneBaseFragment> fragments = new SparseArray<>();

    public static EphoneBaseFragment getFragment(int index) {
        EphoneBaseFragment fragment = fragments.get(index);
        if (fragment == null) {
            switch (index) {
                case 0:
                    fragment = new KnowledgeFragment();
                    break;
                case 1:
                    fragment = new KnowledgeDetailFragment();
                    break;
                case 2:
                    fragment = new CollectionFragment();
                    break;
                default:
                    return null;
            }
            fragments.put(index, fragment);
        }
        return fragment;
    }

    public static void removeFragment(int index) {
        fragments.remove(index);
    }
}
