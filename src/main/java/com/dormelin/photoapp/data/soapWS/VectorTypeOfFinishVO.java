package com.dormelin.photoapp.data.soapWS;

import java.util.Vector;

/** A list of {@link TypeOfFinishVO}, as the web service sends it. */
public class VectorTypeOfFinishVO extends Vector<TypeOfFinishVO> {
}
