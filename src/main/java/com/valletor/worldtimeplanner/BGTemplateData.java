/*
 * Plain public-field holder for a BG template's group, directory, name and product ID.
 */
package com.valletor.worldtimeplanner;

public class BGTemplateData {
    public String groupName;
    public String bgTemplateDir;
    public String bgTemplateName;
    public String productID;
}
