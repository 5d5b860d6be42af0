/*
 * Models one item of an XML stream as a start tag with a name and attributes, an end tag, or a run
 * of text, with the kind fixed at construction by Type. Attribute names and values live in two
 * parallel lists that always grow together, so one index addresses a pair. saveTag fills a tag
 * from an XmlPullParser at its current event, and writeTag replays it through an XmlSerializer, so
 * a list of CTag objects written in order reproduces the document. getTagByName finds the first
 * tag in such a list with a given name.
 */
package com.obvovan.ptouch.ptdocument;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CTag {
    public enum Type {
        NotTag,
        Start,
        End
    }

    /**
     * Name and text start as empty strings rather than null, and the kind given here cannot be
     * changed afterwards.
     */
    public CTag(Type tag) {
        mText = "";
        mTagName = "";
        mTagFlag = tag;
        mAttributeName = new ArrayList<>();
        mAttributeValue = new ArrayList<>();
    }

    /*
        Get tag full name
    */
    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String tagname) {
        mTagName = tagname;
    }

    /*
        Get tag text
    */
    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Duplicates are not checked, so adding a name twice keeps two pairs, and writeTag emits both.
     */
    public void addAttribute(String attributeName, String attributeValue) {
        mAttributeName.add(attributeName);
        mAttributeValue.add(attributeValue);
    }

    public boolean existAttribute(String attributeName) {
        boolean isExist = false;
        for (int i = 0; i < mAttributeName.size(); i++) {
            if (mAttributeName.get(i).equals(attributeName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Scans every pair and keeps the last match, so with duplicate names the later value wins; an
     * absent name gives "", which cannot be told apart from an empty value.
     */
    public String getAttributeValue(String attributeName) {
        String value = "";
        for (int i = 0; i < mAttributeName.size(); i++) {
            if (mAttributeName.get(i).equals(attributeName)) {
                value = mAttributeValue.get(i);
            }
        }
        return value;
    }

    /**
     * Overwrites every pair with this name and adds nothing when the name is absent.
     */
    public void setAttributeValue(String attributeName, String value) {
        for (int i = 0; i < mAttributeName.size(); i++) {
            if (mAttributeName.get(i).equals(attributeName)) {
                mAttributeValue.set(i, value);
            }
        }
    }

    /**
     * Pairs names and values by index; a value array shorter than the name array throws
     * ArrayIndexOutOfBoundsException partway, leaving earlier pairs already added.
     */
    public void setAttributeForAddObj(String[] stNameArray, String[] stValueArray) {
        for (int i = 0; i < stNameArray.length; i++) {
            mAttributeName.add(stNameArray[i]);
            mAttributeValue.add(stValueArray[i]);
        }
    }

    /*
        Get tag parsed by pullparser
    */
    public boolean saveTag(XmlPullParser xpp) {
        // A null parser returns false and leaves the tag untouched; otherwise attributes are
        // appended to any already held, so a second call on the same tag duplicates them.
        boolean result = true;
        if (xpp == null) {
            result = false;
        } else {
            mTagName = xpp.getName();
            mText = xpp.getText();
            int attri_num = xpp.getAttributeCount();
            for (int i = 0; i < attri_num; i++) {
                mAttributeName.add(xpp.getAttributeName(i));
                mAttributeValue.add(xpp.getAttributeValue(i));
            }
        }
        return result;
    }

    /*
        Write xml tag use serializer
    */
    public boolean writeTag(XmlSerializer xpp) {
        boolean result = false;
        try {
            switch (mTagFlag) {
                case Start:
                    // Attributes must be written right after startTag, before any text or child,
                    // as XmlSerializer requires.
                    xpp.startTag(null, mTagName);
                    for (int i = 0; i < mAttributeName.size(); i++) {
                        xpp.attribute(null, mAttributeName.get(i), mAttributeValue.get(i));
                    }
                    break;
                case End:
                    xpp.endTag(null, mTagName);
                    break;
                case NotTag:
                    xpp.text(mText);
                    break;
            }
            // Reached only when the serializer threw none of the three caught exceptions; those
            // are swallowed and reported solely as a false result.
            result = true;
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        return result;
    }

    public static CTag getTagByName(ArrayList<CTag> targetList, String name) {
        CTag result = null;
        for (int i = 0; i < targetList.size(); i++) {
            // Text items parsed from a pull parser can have a null name, so they are skipped
            // before equals is called.
            if (targetList.get(i).mTagName == null) {
                continue;
            }
            if (targetList.get(i).mTagName.equals(name)) {
                result = targetList.get(i);
                break;
            }
        }

        return result;
    }

    String mTagName;
    String mText;
    /**
     * Index i in both lists forms one attribute pair.
     */
    ArrayList<String> mAttributeName;
    ArrayList<String> mAttributeValue;
    Type mTagFlag;
}
