/*
 * Form that picks one NMEA sentence and an output period and sends the matching rate sentence to
 * the receiver. Send parses and checks the period, pads it to two digits and builds the PSRF103
 * body. GPS.send then adds the "$", the checksum and the line end. Each outcome is shown as an
 * Alert.
 */
import gps.GPS;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Sets the output period of one NMEA sentence of the GPS receiver with the SiRF sentence
 * $PSRF103,<message>,00,<period>,01.
 */
public class ConfigurationForm extends Form implements CommandListener {

	private TestGPS2 testGPS2;
	private Displayable nextDisplayable;
	private GPS gps;
	private Command back;
	private Command send;
	private ChoiceGroup fieldSentence;
	private TextField fieldPeriod;

	/**
	 * SiRF message numbers, in the order of fieldSentence: GGA, GSA, GSV, RMC, VTG.
	 */
	private static final String[] messages = { "00", "02", "03", "04", "05" };

	public ConfigurationForm(TestGPS2 testGPS2, Displayable nextDisplayable, GPS gps) {
		super("GPS config");
		this.testGPS2 = testGPS2;
		this.nextDisplayable = nextDisplayable;
		this.gps = gps;
		setCommandListener(this);

		back = new Command("Back", Command.BACK, 1);
		addCommand(back);
		send = new Command("Send", Command.ITEM, 0);
		addCommand(send);

		fieldSentence = new ChoiceGroup("NMEA sentence", Choice.EXCLUSIVE);
		fieldSentence.append("GGA", null);
		fieldSentence.append("GSA", null);
		fieldSentence.append("GSV", null);
		fieldSentence.append("RMC", null);
		fieldSentence.append("VTG", null);
		append(fieldSentence);

		// At most 3 digits. An empty field fails to parse, becomes -1 below, and gets the warning.
		fieldPeriod = new TextField("Output period (sec, 0 turns it off)", "1", 3, TextField.NUMERIC);
		append(fieldPeriod);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(back)) {
			testGPS2.setCurrent(nextDisplayable);
		}
		else if (command.equals(send)) {
			int period;
			try {
				period = Integer.parseInt(fieldPeriod.getString());
			} catch (NumberFormatException e) {
				period = -1;
			}
			// Both an unreadable value and one above 255 end here, and nothing is sent.
			if(period<0 || period>255) {
				testGPS2.setCurrent(new Alert("Illegal number", "Period must be between 0 and 255", null, AlertType.WARNING));
				return;
			}
			// Pads to at least two digits: 5 gives "05", 0 gives "00", 120 stays "120".
			String rate = (period<10) ? "0" + period : Integer.toString(period);
			try {
				// The selected index lines up with messages. Choosing GSV (index 2) with period 0
				// sends the body "PSRF103,03,00,00,01".
				gps.send("PSRF103," + messages[fieldSentence.getSelectedIndex()] + ",00," + rate + ",01");
				testGPS2.setCurrent(new Alert("Sent", "Sent to the GPS", null, AlertType.INFO));
			} catch (IOException e) {
				testGPS2.setCurrent(new Alert("Not connected", "The GPS is not connected", null, AlertType.ERROR));
			}
		}
	}
}
