/*
 * Writes Orion objects and their type definitions as the XML that OrionInput reads back. Each
 * writeObject or writeUpdate call first writes a type element whenever the object's type differs
 * from the last one written, so a run of same-type objects shares one definition. It then writes
 * an obj element with one p child per property. Resolved refs are written recursively inside
 * resolved elements, and those nested writes also change lastType. Calls on one instance must
 * follow stream order, because the type-change check depends on the previous call.
 */
package com.tridium.orion.priv.fox;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.PropertyValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.baja.io.BogEncoder;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.xml.XWriter;

public class OrionOutput
{
  public OrionOutput(OutputStream outputStream) throws IOException
  {
    initState();
    this.out = new XWriter(outputStream);
  }

  public void flush()
    throws IOException
  {
    this.out.flush();
  }

  public void close()
  {
    this.out.close();
  }

  /**
   * Writes an empty element such as <count n="5"></count>, the form readIntElem expects.
   */
  public void writeIntElem(String elemName, String intAttrName, int value)
    throws Exception
  {
    this.out.w("<").w(elemName).w(" ").attr(intAttrName, String.valueOf(value)).w("></").w(elemName).w(">").nl();
  }

  public void writeObject(BIOrionObject obj)
    throws Exception
  {
    // Nothing is written for null.
    if (obj == null) {
      return;
    }

    OrionType otype = obj.getOrionType();
    // The check compares types by identity against only the previous object. Writing objects of
    // types A, B, A therefore writes A's definition twice, once before each run of A.
    if (otype != this.lastType) {
      // A temporary type id is not recorded in the types map, but its definition is still written.
      if ((!otype.getOrionTypeId().isTemporary()) && (this.types.get(otype.getOrionTypeId()) == null)) {
        this.types.put(otype.getOrionTypeId(), otype);
      }
      this.lastType = otype;
      writeType(otype);
    }
    this.out.w("<obj ").attr("type", otype.getOrionTypeId().encodeToString()).w(">").nl();
    Property[] properties = otype.getProperties();
    for (int i = 0; i < properties.length; i++)
    {
      // Ref properties carry r="true" or r="false" beside the encoded ref. A resolved ref also
      // nests its target inside a resolved element, which OrionInput.readResolved reads back.
      if (properties[i].getType() == BRef.TYPE)
      {
        BRef ref = (BRef)obj.get(properties[i]);
        this.out.indent(2).w("<p ");
        this.out.attr("n", properties[i].getName()).w(" ");
        boolean isResolved = ref.isResolved();
        this.out.attr("r", isResolved ? "true" : "false").w(" ");
        this.out.attr("v", ref.encodeToString());
        if (!isResolved)
        {
          this.out.w("/>").nl();
        }
        else
        {
          this.out.w(">").nl();
          this.out.indent(4).w("<resolved>").nl();
          // This nested call may write the target's type definition inside the resolved element,
          // and it sets lastType to the target's type.
          writeObject(ref.getTarget());
          this.out.indent(4).w("</resolved>").nl();
          this.out.indent(2).w("</p>").nl();
        }
      }
      else
      {
        this.out.indent(2).w("<p ");
        this.out.attr("n", properties[i].getName()).w(" ");
        BValue valueObj = obj.get(properties[i]);
        if ((valueObj instanceof BSimple))
          this.out.attr("v", ((BSimple)valueObj).encodeToString());
        else {
          this.out.attr("v", BogEncoder.marshal(valueObj));
        }
        this.out.w("/>").nl();
      }
    }
    this.out.w("</obj>").nl();
  }

  /**
   * Uses the same layout as writeObject but adds update="true" to obj. Every property, refs
   * included, is written as a flat v value with no r attribute or nested target. OrionInput does
   * not look at the update attribute; the reader chooses readUpdate itself. The type is recorded
   * in the map even when its id is temporary.
   */
  public void writeUpdate(BIOrionObject obj)
    throws Exception
  {
    if (obj == null) {
      return;
    }

    OrionType otype = obj.getOrionType();
    if (otype != this.lastType) {
      if (this.types.get(otype.getOrionTypeId()) == null) {
        this.types.put(otype.getOrionTypeId(), otype);
      }
      this.lastType = otype;
      writeType(otype);
    }
    this.out.w("<obj ").attr("type", otype.getOrionTypeId().encodeToString()).w(' ').attr("update", "true").w(">").nl();
    Property[] properties = otype.getProperties();
    for (int i = 0; i < properties.length; i++)
    {
      this.out.indent(2).w("<p ");
      this.out.attr("n", properties[i].getName()).w(" ");
      BValue valueObj = obj.get(properties[i]);
      if ((valueObj instanceof BSimple))
        this.out.attr("v", ((BSimple)valueObj).encodeToString());
      else {
        this.out.attr("v", BogEncoder.marshal(valueObj));
      }
      this.out.w("/>").nl();
    }
    this.out.w("</obj>").nl();
  }

  public void writeType(OrionType otype)
    throws Exception
  {
    writeType(otype, 0);
  }

  /**
   * Writes abstract and final only when they are true, then the superType and slot definitions
   * indented two more spaces.
   */
  public void writeType(OrionType otype, int indentLevel)
    throws Exception
  {
    this.out.indent(indentLevel).w("<type ");
    this.out.attr("id", otype.getOrionTypeId().encodeToString()).w(' ');
    if (otype.isAbstract()) {
      this.out.attr("abstract", "true").w(' ');
    }
    if (otype.isFinal()) {
      this.out.attr("final", "true").w(' ');
    }
    this.out.w(">").nl();
    BOrionTypeId superTypeId = otype.getSuperTypeId();
    if (superTypeId != null) {
      writeSuperType(superTypeId, indentLevel + 2);
    }
    Property[] properties = otype.getProperties();
    if (properties.length != 0) {
      writeProperty(properties, indentLevel + 2);
    }
    this.out.indent(indentLevel).w("</type>").nl();
  }

  private final void writeSuperType(BOrionTypeId superTypeId, int indentLevel)
    throws Exception
  {
    this.out.indent(indentLevel).w("<superType ");
    this.out.attr("id", superTypeId.encodeToString()).w(' ');
    this.out.w("/>").nl();
  }

  private final void writeProperty(Property[] properties, int indentLevel)
    throws Exception
  {
    for (int i = 0; i < properties.length; i++)
    {
      writeProperty(properties[i], indentLevel);
    }
  }

  /**
   * A ref slot leaves its inverse name out of the facets attribute and writes it as a child
   * inverse element, which readRefDef merges back into the facets.
   */
  private final void writeProperty(Property property, int indentLevel)
    throws Exception
  {
    if (property.getType() == BRef.TYPE)
    {
      this.out.indent(indentLevel).w("<ref ");
      this.out.attr("name", property.getName()).w(' ');
      this.out.attr("target", ((BRef)property.getDefaultValue()).getTargetOrionTypeId().encodeToString()).w(' ');
      BFacets facets = BFacets.makeRemove(property.getFacets(), "inverse");
      this.out.attr("facets", facets.encodeToString()).w(' ');
      this.out.w(">").nl();
      String inverseName = property.getFacets().gets("inverse", null);
      if (inverseName != null) {
        this.out.indent(indentLevel + 2).w("<inverse ").attr("name", inverseName).w("/>").nl();
      }

      this.out.indent(indentLevel).w("</ref>").nl();
    }
    else
    {
      this.out.indent(indentLevel).w("<property ");
      this.out.attr("name", property.getName()).w(' ');
      this.out.attr("type", property.getType().getTypeSpec().encodeToString()).w(' ');
      this.out.attr("facets", property.getFacets().encodeToString()).w(' ');

      // Absolute time defaults are written as milliseconds so that readPropertyDef can parse them
      // with Long.parseLong.
      if (property.getType() == BAbsTime.TYPE) {
        this.out.attr("def", Long.toString(((BAbsTime)property.getDefaultValue()).getMillis()));
      }
      else {
        this.out.attr("def", PropertyValue.encodeValueToString(property.getDefaultValue())).w(' ');
      }
      this.out.w("/>").nl();
    }
  }

  private final void initState() {
    this.types = new HashMap();
    this.lastType = null;
  }

  private XWriter out;
  private HashMap types;
  /**
   * Type of the last object written. It starts null, so the first object always gets a type
   * definition.
   */
  private OrionType lastType;
}
