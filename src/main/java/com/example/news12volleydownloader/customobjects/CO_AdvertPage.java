/*
 * A section front that also carries a list of advert objects and an iSend string.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_AdvertPage extends CO_SectionFront implements Serializable {
	private static final long serialVersionUID = -5324467418463130323L;

	public ArrayList<CO_AdvertObject> advertList;
	public String iSend;
}
