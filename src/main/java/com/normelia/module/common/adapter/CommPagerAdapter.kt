/*
 * Gives a ViewPager a fixed list of fragments through FragmentStatePagerAdapter, with optional tab
 * titles matched by index. Every constructor sets fragments; only the third sets titles.
 */
package com.normelia.module.common.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.Arrays

class CommPagerAdapter : FragmentStatePagerAdapter {
    private var fragmentManager: FragmentManager
    private var fragments: List<Fragment>? = null
    private var titles: List<String>? = null

    constructor(fragmentManager: FragmentManager, fragments: List<Fragment>) : super(fragmentManager) {
        this.fragmentManager = fragmentManager
        this.fragments = fragments
    }

    constructor(fragmentManager: FragmentManager, vararg fragments: Fragment) : super(fragmentManager) {
        this.fragmentManager = fragmentManager
        this.fragments = Arrays.asList(*fragments)
    }

    constructor(fragmentManager: FragmentManager, fragments: List<Fragment>, titles: List<String>) : super(fragmentManager) {
        this.fragmentManager = fragmentManager
        this.fragments = fragments
        this.titles = titles
    }

    override fun getCount(): Int {
        return fragments?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // The !! relies on each constructor having set fragments; a position outside the list
        // throws.
        return fragments!![position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        titles?.let {
            // When there are fewer titles than fragments, the extra pages use the base title: with
            // five fragments and three titles, pages 3 and 4 fall back to super.
            if (position < it.size)
                return it[position]
        }
        return super.getPageTitle(position)
    }
}
