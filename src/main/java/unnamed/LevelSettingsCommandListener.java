/*
 * Handles the confirm and cancel commands of a form that edits an ItemSearchPage's minimum level,
 * maximum level and item name. On confirm, each non-empty level field is parsed. If parsing fails
 * or the value is negative, an error goes to errorLabel, that field is reset from the owner's
 * stored text, and the form stays shown. Otherwise all three values are stored in the owner and
 * the game canvas is shown again. Cancel returns to the canvas without storing anything.
 */
package unnamed;

import com.zalvetor.engine.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class LevelSettingsCommandListener implements CommandListener {
	private final Command confirmCommand;
	private final TextField minLevelField;
	private final StringItem errorLabel;
	private final TextField maxLevelField;
	private final TextField nameField;
	private final Command cancelCommand;
	private final ItemSearchPage owner;

	LevelSettingsCommandListener(ItemSearchPage owner, Command confirmCommand, TextField minLevelField,
			StringItem errorItem, TextField maxLevelField, TextField nameField, Command cancelCommand) {
		this.owner = owner;
		this.confirmCommand = confirmCommand;
		this.minLevelField = minLevelField;
		this.errorLabel = errorItem;
		this.maxLevelField = maxLevelField;
		this.nameField = nameField;
		this.cancelCommand = cancelCommand;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == this.confirmCommand) {
			// An empty field counts as 0.
			int minLevel = 0;
			int maxLevel = 0;
			// The minimum is checked first, so a bad minimum returns before the maximum is looked
			// at.
			if(!this.minLevelField.getString().equals("")) {
				try {
					minLevel = Integer.parseInt(this.minLevelField.getString());
				} catch(Exception e) {
					this.errorLabel.setText("只能输入数字");
					this.minLevelField.setString(ItemSearchPage.getMinLevelText(this.owner));
					return;
				}

				// Zero passes, and only values below zero are rejected.
				if(minLevel < 0) {
					this.errorLabel.setText("最小等级需为正数");
					this.minLevelField.setString(ItemSearchPage.getMinLevelText(this.owner));
					return;
				}
			}

			if(!this.maxLevelField.getString().equals("")) {
				try {
					maxLevel = Integer.parseInt(this.maxLevelField.getString());
				} catch(Exception e) {
					this.errorLabel.setText("只能输入数字");
					this.maxLevelField.setString(ItemSearchPage.getMaxLevelText(this.owner));
					return;
				}

				if(maxLevel < 0) {
					this.errorLabel.setText("最大等级需为正数");
					this.maxLevelField.setString(ItemSearchPage.getMaxLevelText(this.owner));
					return;
				}
			}

			String itemName = this.nameField.getString();
			// A 0, whether from a blank field or a typed "0", is stored as an empty string. A
			// typed "007" is stored as "7".
			if(minLevel == 0)
				ItemSearchPage.setMinLevelText(this.owner, "");
			else
				ItemSearchPage.setMinLevelText(this.owner, String.valueOf(minLevel));

			if(maxLevel == 0)
				ItemSearchPage.setMaxLevelText(this.owner, "");
			else
				ItemSearchPage.setMaxLevelText(this.owner, String.valueOf(maxLevel));

			// The name is stored as typed, with no checks.
			ItemSearchPage.setItemNameText(this.owner, itemName);
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
		} else if(command == this.cancelCommand)
			Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameCanvas);
	}
}
