/*
 * Hosts three template list pages (system, user, local) in a ViewPager with a tab indicator, and
 * sends top-bar and manage-menu clicks to whichever page is current. onCreateView builds the
 * adapter, binds views in onViewCreated, then wires listeners in addListener. That order matters
 * because the listeners use the views found in onViewCreated. Child pages are reached by scanning
 * the child fragment manager and matching by class, not through stored references. The right
 * top-bar button swaps the host activity's tab bar for a manage menu and switches every child page
 * in or out of list-menu mode.
 */
package com.melvivia.printer.views.LabelPrint;

import adapter.MyGenericFragmentAdapter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.oss.app.Config;

import java.util.List;

public class LabelTemplateFragment extends Fragment {
    private TabMenuLayout alphaTabsIndicator;
    private TopBar mTopBar;
    /**
     * Manage menu whose positions 0 and 1 delete and share on the current page; it stays hidden
     * until the right top-bar button is pressed.
     */
    private TabMenuLayout manageMenu;
    private MyGenericFragmentAdapter mAdapter;
    private ViewPager vpager;
    /**
     * The host activity's own tab bar, looked up through getActivity, so this fragment expects an
     * activity whose layout contains that view.
     */
    private TabMenuLayout mainTabmenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_label_template, container, false);
        // This order fixes the page indices used everywhere below: 0 is LTempSystem, 1 is
        // LTempUser and 2 is LTempLocal.
        Fragment[] fragments = {new LTempSystem(), new LTempUser(), new LTempLocal()};
        mAdapter = new MyGenericFragmentAdapter(getChildFragmentManager(), fragments);
        // Called here so the views exist before addListener runs, because addListener dereferences
        // mTopBar, alphaTabsIndicator and manageMenu.
        onViewCreated(view, savedInstanceState);
        addListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        vpager = view.findViewById(R.id.label_template_vpager);
        vpager.setAdapter(mAdapter);
        // A limit of 3 keeps all three pages alive, so the getFragments scans below can reach
        // every child page, not only the visible one.
        vpager.setOffscreenPageLimit(3);
        alphaTabsIndicator = view.findViewById(R.id.lt_alphaIndicator);
        alphaTabsIndicator.setViewPager(vpager, null, null);
        // A signed-in user (non-null Config.USERNAME) opens on the user page at index 1; otherwise
        // the local page at index 2 is selected.
        if (Config.USERNAME != null) {
            alphaTabsIndicator.setDefaultPosition(1);
        } else {
            alphaTabsIndicator.setDefaultPosition(2);
        }
        mTopBar = view.findViewById(R.id.topbar_LabelTemplate);
        manageMenu = view.findViewById(R.id.manager_layout);
        manageMenu.setVisibility(View.GONE);
        manageMenu.setmOnClickTabMenu();
        mainTabmenu = getActivity().findViewById(R.id.alphaIndicator);
    }

    private void addListener() {

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {

                // Search applies only to the current page; on page 0 the switch falls to default
                // and nothing happens. Every listed child of the matching class gets search(),
                // once per instance found.
                List<Fragment> list = getChildFragmentManager().getFragments();
                for (Fragment listBean : list) {
                    switch (vpager.getCurrentItem()) {
                        case 1:
                            if (listBean instanceof LTempUser) {
                                ((LTempUser) listBean).search();
                            }
                            break;
                        case 2:
                            if (listBean instanceof LTempLocal) {
                                ((LTempLocal) listBean).search();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void clickRightButton() {
                // Works as a toggle keyed on the activity tab bar. When that bar is visible, it is
                // hidden, the manage menu is shown and all child pages enter list-menu mode;
                // otherwise each step is reversed.
                if (mainTabmenu.getVisibility() == View.VISIBLE) {
                    mainTabmenu.setVisibility(View.GONE);
                    manageMenu.setVisibility(View.VISIBLE);
                    List<Fragment> list = getChildFragmentManager().getFragments();
                    for (Fragment listBean : list) {
                        if (listBean instanceof LTempSystem) {
                            ((LTempSystem) listBean).setListMenu(true);
                        }
                        if (listBean instanceof LTempUser) {
                            ((LTempUser) listBean).setListMenu(true);
                        }
                        if (listBean instanceof LTempLocal) {
                            ((LTempLocal) listBean).setListMenu(true);
                        }
                    }
                } else {
                    mainTabmenu.setVisibility(View.VISIBLE);
                    manageMenu.setVisibility(View.GONE);
                    List<Fragment> list = getChildFragmentManager().getFragments();
                    for (Fragment listBean : list) {
                        if (listBean instanceof LTempSystem) {
                            ((LTempSystem) listBean).setListMenu(false);
                        }
                        if (listBean instanceof LTempUser) {
                            ((LTempUser) listBean).setListMenu(false);
                        }
                        if (listBean instanceof LTempLocal) {
                            ((LTempLocal) listBean).setListMenu(false);
                        }
                    }
                }
            }
        });

        // Shows or hides the manage menu's views as tabs change. Page 0 shows them only for a
        // signed-in user whose Config.USERTYPE is 0, while pages 1 and 2 always show them.
        alphaTabsIndicator.setOnTabMenuChangedListener(new TabMenuLayout.OnTabMenuChangedListener() {
            @Override
            public void onTabMenuChange(boolean one, boolean two, boolean three, int position) {
                switch (position) {
                    case 0:
                        if (Config.USERNAME != null && Config.USERTYPE==0) {
                            manageMenu.setViewVisble(true);
                        }else {
                            manageMenu.setViewVisble(false);
                        }
                        break;
                    case 2:
                        manageMenu.setViewVisble(true);
                        break;
                    case 1:
                        manageMenu.setViewVisble(true);
                        break;
                }

            }
        });

        manageMenu.setOnClickTabMenu(new TabMenuLayout.OnClickTabMenu() {
            @Override
            public void OnClickTabMenu(int position) {
                // Manage-menu position 0 deletes and position 1 shares, each on the current page
                // only; position 2 and any other value do nothing. For example, position 1 while
                // page 2 is current calls share() on each LTempLocal child.
                List<Fragment> list = getChildFragmentManager().getFragments();
                Log.e("onTabMenuChange: ", ""+position);
                switch (position) {
                    case 0:
                        for (Fragment listBean : list) {
                            switch (vpager.getCurrentItem()) {
                                case 0:
                                    if (listBean instanceof LTempSystem) {
                                        ((LTempSystem) listBean).delete();
                                    }
                                    break;
                                case 1:
                                    if (listBean instanceof LTempUser) {
                                        ((LTempUser) listBean).delete();
                                    }
                                    break;
                                case 2:
                                    if (listBean instanceof LTempLocal) {
                                        ((LTempLocal) listBean).delete();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 1:

                        for (Fragment listBean : list) {
                            switch (vpager.getCurrentItem()) {
                                case 0:
                                    if (listBean instanceof LTempSystem) {
                                        ((LTempSystem) listBean).share();
                                    }
                                    break;
                                case 1:
                                    if (listBean instanceof LTempUser) {
                                        ((LTempUser) listBean).share();
                                    }
                                    break;
                                case 2:
                                    if (listBean instanceof LTempLocal) {
                                        ((LTempLocal) listBean).share();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 2:

                        break;
                    default:
                        break;
                }
            }
        });
    }
}
