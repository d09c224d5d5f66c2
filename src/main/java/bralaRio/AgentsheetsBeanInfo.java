package bralaRio;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.Vector;

/** 
 * JavaBean information provider to determine that the following
 * class properties and methods are visible in a GUI Builder.
 */
public class AgentsheetsBeanInfo extends SimpleBeanInfo { 

    private Vector pdsv = new Vector(); // property descriptors
    private Vector mdsv = new Vector(); // method descriptors

    private static String DEFAULT_ICON_NAME = "bralaRio/ASIcon.gif";
    private String iconName = DEFAULT_ICON_NAME;

    public AgentsheetsBeanInfo() {
	// Field initialisers of this class have already run, so the descriptor lists exist here; a
	// subclass's own fields are not yet set when its override runs.
	registerDefaults();
    }

    // Subclass to register property descriptors and method descriptors
    protected void registerDefaults() {
    }

    /** 
     * Returns the registered PropertyDescriptors for this Class.
     */
    public PropertyDescriptor[] getPropertyDescriptors(){
        PropertyDescriptor pds[] = new PropertyDescriptor[pdsv.size()];
        for (int i = 0; i < pdsv.size(); i++) {
            pds[i] = (PropertyDescriptor)pdsv.elementAt(i);
        }
        // An empty list yields null rather than an empty array, which tells the Introspector to
        // fall back to automatic analysis instead of exposing nothing.
        if (pdsv.size() == 0) {pds = null;}
        return pds;
    }
    
    /** 
     * Return the registered MethodDescriptors for this Class.
     */
    public MethodDescriptor [] getMethodDescriptors() {
        MethodDescriptor mds[] = new MethodDescriptor[mdsv.size()];
        for (int i = 0; i < mdsv.size(); i++) {
            mds[i] = (MethodDescriptor)mdsv.elementAt(i);
        }
        if (mdsv.size() == 0) {mds = null;}
        return mds;
    }

    /** 
     * Returns the custom icon for this JavaBean.
     */
    public Image getIcon(int iconKind) {
	// Only the two colour sizes have an icon; monochrome kinds get null. An icon given to
	// registerIcon serves both sizes.
	boolean colour = iconKind == BeanInfo.ICON_COLOR_16x16 || iconKind == BeanInfo.ICON_COLOR_32x32;
	if (colour && !iconName.equals(DEFAULT_ICON_NAME))
	    return loadImage(iconName);
	if (iconKind == BeanInfo.ICON_COLOR_16x16) {
	    return loadImage("bralaRio/bean-icon16.gif");
	}
	if (iconKind == BeanInfo.ICON_COLOR_32x32) {
	    return loadImage("bralaRio/bean-icon32.gif");
	}
	return null;
    }

    /*
     * A utility method to register a Property for this Class with the BeanInfo
     * classes. This method is typically invoked within the Contructor of this
     * Class to register property mean that you will implement a pair of methods:
     * public xxxx getXxxx() public void setXxxx(xxxx)
     * where xxxx is the return by an arbitrary type that is registered with
     * the PropertyEditor Manager.
     * The second parameter is the name of the Property.
     */
    protected void registerPropertyDescriptor(String clss, String property) {
        registerPropertyDescriptor(clss, property, true);
    }

    /** 
     * A utility method to register a Property for this Class with the BeanInfo
     * classes. This method is typically invoked within the Contructor of this
     * Class to register property mean that you will implement a pair of methods:
     * public xxxx getXxxx() public void setXxxx(xxxx)
     * where xxxx is the return by an arbitrary type that is registered with
     * the PropertyEditor Manager.
     * The second parameter is the name of the Property.
     * The third parameter is that Boolean to help determine if the property is Bound.
     */
    protected void registerPropertyDescriptor(String clss, String property, boolean bind) {
	Class c = null;
	PropertyDescriptor pd = null;
	try {
            c = Class.forName(clss);
            // The class needs a matching get/is and set pair for the name, or
            // IntrospectionException is thrown, reported, and the property is left out.
            pd = new PropertyDescriptor(property, c);
            // With the two-argument form every property is registered as bound.
            pd.setBound(bind);
            pdsv.addElement(pd);
        }
        catch (IntrospectionException ie) {
            System.err.println("PropertyDescriptor couldn't be created for property: " + property);
            System.err.println(ie.getMessage());
        }
        catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /*
     * A utility method to register a Method for this Class with the BeanInfo
     * classes. This method is typically invoked within the Contructor of this
     * Class to register methods that should be visible to the environment that
     * the Class in build in.
     * The second parameter is the name of the Method.
     */
    protected void registerMethodDescriptor(String clss, String method) {
       try {
            Class c = Class.forName(clss);
            // Only public, no-argument methods are found, inherited ones included. Any failure,
            // such as an unknown class or method, registers nothing and reports nothing.
            Method m= c.getMethod(method, null);
            mdsv.addElement(new MethodDescriptor(m));
       }
       catch (Exception e) {}
    }

    /**
     * Register an alternative Icon. 
     */
    public void registerIcon(String iconName) {
        this.iconName = iconName;
    }

}
