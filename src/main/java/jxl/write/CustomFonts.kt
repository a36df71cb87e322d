package jxl.write

import jxl.CellType
import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.format.CellFormat
import jxl.format.Colour
import jxl.format.UnderlineStyle

/**
 * The project's additions to JExcelAPI for its Excel exports, in the library's package so that a
 * font may be named (the name's constructor is package-private there). Boolean here is the
 * library's cell, hence kotlin.Boolean.
 */
class CustomFontName(name: String) : WritableFont.FontName(name)

class CustomWritableFont(name: WritableFont.FontName, size: Int, bold: kotlin.Boolean, italic: kotlin.Boolean,
                         underline: kotlin.Boolean, colour: Colour) :
    WritableFont(name, size, if (bold) WritableFont.BOLD else WritableFont.NO_BOLD, italic,
        if (underline) UnderlineStyle.SINGLE else UnderlineStyle.NO_UNDERLINE, colour)

/**
 * A thin border on every side.
 */
fun WritableCellFormat.thinBorder(): WritableCellFormat {
    setBorder(Border.ALL, BorderLineStyle.THIN)
    return this
}

/**
 * Gives the cell at col, row the format, keeping its content; an empty cell gets a blank one.
 */
fun WritableSheet.setCellFormat(col: Int, row: Int, format: CellFormat) {
    val cell = getWritableCell(col, row)
    if (cell.type == CellType.EMPTY) addCell(Blank(col, row, format)) else cell.cellFormat = format
}

@JvmName("setCellFormatOf")
fun setCellFormat(sheet: WritableSheet, col: Int, row: Int, format: CellFormat) = sheet.setCellFormat(col, row, format)

@JvmName("thinBorderOf")
fun thinBorder(format: WritableCellFormat): WritableCellFormat = format.thinBorder()
