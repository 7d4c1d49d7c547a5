package com.valvito.threeinone.model;

import java.io.Serializable;

/**
 * One entry of the "defines" list of the code service. The only parse of it reads no field, so
 * none is declared.
 */
public class DefineDevModel implements Serializable {
}
