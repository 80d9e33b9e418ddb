package com.calnolin.platform.sidemenu;

/**
 * One feature button of the side menu: its button type, its feature text and its badge count.
 */
public class Sidemenuitem {

    private final int buttontagname;
    private final String featuretex;
    private final int button_noticicationbadge;

    public Sidemenuitem(@SideMenu.SideMenuButtonType int buttontagname, String featuretex, int button_noticicationbadge) {
        this.buttontagname = buttontagname;
        this.featuretex = featuretex;
        this.button_noticicationbadge = button_noticicationbadge;
    }

    public int getButtontagname() {
        return buttontagname;
    }

    public String getFeaturetex() {
        return featuretex;
    }

    public int getButton_noticicationbadge() {
        return button_noticicationbadge;
    }
}
