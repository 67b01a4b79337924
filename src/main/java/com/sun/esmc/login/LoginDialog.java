/*
 * Shows a modal login dialog with no owner frame, holding a user name field and a password field
 * in a two by two grid above an OK button. Pressing OK or Enter disposes the dialog, and the
 * caller then reads both values through the getters.
 */
package com.sun.esmc.login;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a user name and a password; OK (or Enter) closes it.
 */
public class LoginDialog extends JDialog implements ActionListener {
	private JTextField	_user = new JTextField(16);
	private JPasswordField	_password = new JPasswordField(16);

	public LoginDialog() {
		// A null owner with modal set to true makes setVisible(true) block the caller until
		// actionPerformed disposes the dialog.
		super((Frame) null, "Login", true);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel("User name:"));
		fields.add(_user);
		fields.add(new JLabel("Password:"));
		fields.add(_password);

		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		// Making OK the default button lets Enter in either field fire actionPerformed.
		getRootPane().setDefaultButton(ok);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}

	public String getUserName() {
		return _user.getText();
	}

	public String getPassword() {
		// Builds a String from the char array that the password field returns.
		return new String(_password.getPassword());
	}
}
