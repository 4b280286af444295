/*
 * A credits row that shows a library's name, author and license in three TextViews taken from an
 * inflated layout. The programmatic constructor fills them at once. The XML constructors leave
 * them empty until updateView is called.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavan.prestige.app.R;

public class CreditsElement extends LinearLayout {

    private TextView name;
    private TextView license;
    private TextView author;

    public CreditsElement(Context context, String name, String author, String license) {
        super(context);
        init();

        updateView(name, author, license);
    }

    public CreditsElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditsElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Passing true attaches the inflated views under this LinearLayout, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.credits_element, this, true);
        name = (TextView) findViewById(R.id.credits_library_name);
        license = (TextView) findViewById(R.id.credits_library_license);
        author = (TextView) findViewById(R.id.credits_library_author);
    }

    /**
     * The parameter order is name, author, license, which differs from the field order. The
     * four-argument constructor passes its values in this same order.
     */
    public void updateView(String name, String author, String license) {
        this.name.setText(name);
        this.author.setText(author);
        this.license.setText(license);

    }

}
