package console;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.f0;

import java.util.ArrayList;
import java.util.List;

public final class TitledFragmentAdapter extends b0_2 {

    public List<Fragment> fragments;
    public List<String> titles;

    public TitledFragmentAdapter(FragmentManager fm, ArrayList<Fragment> html5Fragments) {
        super(fm);
        // A null list becomes an empty one. A given list is kept by reference, so later edits to
        // it change what c returns.
        if (html5Fragments == null) {
            html5Fragments = new ArrayList<>();
        }
        this.fragments = html5Fragments;
    }

    @Override
    public final void a(ViewGroup container, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.d == null) {
            FragmentManager manager = this.b;
            manager.getClass();
            // The transaction is created on first use and reused by later calls while d is set.
            this.d = new a_2(manager);
        }
        a_2 transaction = this.d;
        transaction.getClass();
        FragmentManager fragmentManager = fragment.mFragmentManager;
        // A fragment owned by another FragmentManager is rejected before anything is queued.
        if (fragmentManager != null && fragmentManager != transaction.p) {
            StringBuilder a = android.support.v4.media.e_2.a("Cannot detach Fragment attached to a different FragmentManager. Fragment ");
            a.append(fragment.toString());
            a.append(" is already attached to a FragmentManager.");
            throw new IllegalStateException(a.toString());
        }
        // The operation is only queued on the pending transaction here, not committed. The
        // fragment also stops being held as e.
        transaction.a(new f0.a_2(fragment, 6));
        if (fragment.equals(this.e)) {
            this.e = null;
        }
    }

    @Override
    public final int c() {
        return this.fragments.size();
    }

    @Override
    @Nullable
    @org.jetbrains.annotations.Nullable
    public final CharSequence e(int i) {
        List<String> list = this.titles;
        // titles may be null or shorter than fragments, and positions without a title get null.
        if (list == null || i >= list.size()) {
            return null;
        }
        return this.titles.get(i);
    }

    @Override
    public final int d() {
        return -2;
    }
}
