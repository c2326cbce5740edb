/*
 * Runs one paid purchase off the UI thread for the row selected in a MenuScreen, then applies that
 * row's reward and moves the menu to a follow-up state. The busy flag is raised before the
 * purchase and lowered only after the outcome is known, and the selected index picks both the
 * reward and the next state.
 */
package game;

import javax.microedition.lcdui.Display;

import payment.PaymentClient;

final class ActionThread extends Thread {

    private final MenuScreen menuScreen;

    private ActionThread(MenuScreen menuScreen, byte ignored) {
        this.menuScreen = menuScreen;
    }

    public final void run() {
        MenuScreen.setBusy(true);
        // Columns 0 to 4 of the selected table row go to the purchase call as they are; column 5
        // must be a decimal integer string for parseInt.
        boolean purchased = PaymentClient.client.purchase(main.midlet, Display.getDisplay(main.midlet).getCurrent(), MenuScreen.getTable(this.menuScreen)[MenuScreen.getSelected(this.menuScreen)][0], MenuScreen.getTable(this.menuScreen)[MenuScreen.getSelected(this.menuScreen)][1], MenuScreen.getTable(this.menuScreen)[MenuScreen.getSelected(this.menuScreen)][2], MenuScreen.getTable(this.menuScreen)[MenuScreen.getSelected(this.menuScreen)][3], MenuScreen.getTable(this.menuScreen)[MenuScreen.getSelected(this.menuScreen)][4], Integer.parseInt(MenuScreen.getTable(this.menuScreen)[MenuScreen.getSelected(this.menuScreen)][5]));
        if (purchased) {
            switch (MenuScreen.getSelected(this.menuScreen)) {
                case 0:
                    MapScene.hero.gold += 20000;
                    break;
                case 1:
                    // A left shift by one doubles the multiplier, so 2 becomes 4.
                    MapScene.hero.expMultiplier <<= 1;
                    break;
                case 2:
                    MapScene.hero.gainLevels(3);
                    break;
                case 3:
                    MapScene.hero.revive();
                    break;
                case 4:
                    MapScene.storyFlag = 1;
                    break;
            }
        }

        // The worker is cleared and busy lowered whether or not the purchase succeeded.
        this.menuScreen.worker = null;
        MenuScreen.setBusy(false);
        switch (MenuScreen.getSelected(this.menuScreen)) {
            case 0:
            case 1:
            case 2:
                MenuScreen.setState(this.menuScreen, 0);
                break;
            case 3:
                MenuScreen.setState(this.menuScreen, 3);
                break;
            case 4:
                MenuScreen.setState(this.menuScreen, 1);
        }
        // Only rows 3 and 4 close the menu, and only after a successful purchase; rows 0 to 2 stay
        // open.
        if (purchased && MenuScreen.getSelected(this.menuScreen) > 2) {
            this.menuScreen.leave();
        }
    }

    ActionThread(MenuScreen menuScreen) {
        this(menuScreen, (byte) 0);
    }
}
