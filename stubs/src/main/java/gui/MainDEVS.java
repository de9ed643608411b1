package gui;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Stand-in for the graphical DEVS modeler, another program that BubbleEditorAction starts from the
 * plug-in's cdmodelerFull/ folder: a plain window naming the folder it was started in.
 */
public class MainDEVS {

	public static void main(String[] args) {
		JFrame frame = new JFrame("DEVS Modeler");
		frame.add(new JLabel("Modeler stand-in, started in " + new File("").getAbsolutePath()));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 150);
		frame.setVisible(true);
	}
}
