/*
 * Binds the views of the preventive-maintenance form to the fields of the given activity and later
 * clears them. The constructor looks up each view by resource id under a root view, checks its
 * type and stores it in the matching activity field. Then unbind nulls the same fields. Each
 * binding object can be unbound only once.
 */
package com.dorlato.padesa.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlato.padesa.R;
import com.dorlato.padesa.components.CustomEditText;

public class AgregarPreventivoActivity_ViewBinding implements Unbinder {
	private AgregarPreventivoActivity target;

	/**
	 * Uses the window's decor view as the root, so every id is searched across the whole activity
	 * window.
	 */
	public AgregarPreventivoActivity_ViewBinding(AgregarPreventivoActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	/**
	 * Each lookup fails at once if the id is missing under source or the view is not of the stated
	 * class, so a layout change shows up when the activity binds. txtEstado and txt_title are
	 * plain TextView fields; the others are CustomEditText.
	 */
	public AgregarPreventivoActivity_ViewBinding(AgregarPreventivoActivity target, View source) {
		this.target = target;

		target.txtCategoria = Utils.findRequiredViewAsType(source, R.id.txt_categoria, "field 'txtCategoria'", CustomEditText.class);
		target.txtSubtipoOT = Utils.findRequiredViewAsType(source, R.id.txt_SubtipoOT, "field 'txtSubtipoOT'", CustomEditText.class);
		target.txtAviSituacion = Utils.findRequiredViewAsType(source, R.id.txt_avi_situacion, "field 'txtAviSituacion'", CustomEditText.class);
		target.txtDetector = Utils.findRequiredViewAsType(source, R.id.txt_detector, "field 'txtDetector'", CustomEditText.class);
		target.txtDepartamento = Utils.findRequiredViewAsType(source, R.id.txt_departamento, "field 'txtDepartamento'", CustomEditText.class);
		target.txtResponsable = Utils.findRequiredViewAsType(source, R.id.txt_responsable, "field 'txtResponsable'", CustomEditText.class);
		target.txtCoordinador = Utils.findRequiredViewAsType(source, R.id.txt_coordinador, "field 'txtCoordinador'", CustomEditText.class);
		target.txtPrioridad = Utils.findRequiredViewAsType(source, R.id.txt_prioridad, "field 'txtPrioridad'", CustomEditText.class);
		target.txtEstado = Utils.findRequiredViewAsType(source, R.id.txt_estado, "field 'txtEstado'", TextView.class);
		target.txtFechaPlanificacion = Utils.findRequiredViewAsType(source, R.id.txt_fecha_planificacion, "field 'txtFechaPlanificacion'", CustomEditText.class);
		target.txtNroOt = Utils.findRequiredViewAsType(source, R.id.txt_nro_ot, "field 'txtNroOt'", CustomEditText.class);
		target.txtAuditoria = Utils.findRequiredViewAsType(source, R.id.txt_auditoria, "field 'txtAuditoria'", CustomEditText.class);
		target.txt_sistema_equipo = Utils.findRequiredViewAsType(source, R.id.txt_sistema_equipo, "field 'txt_sistema_equipo'", CustomEditText.class);
		target.txtDescripcion = Utils.findRequiredViewAsType(source, R.id.txt_descripcion, "field 'txtDescripcion'", CustomEditText.class);
		target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
	}

	@Override
	public void unbind() {
		AgregarPreventivoActivity target = this.target;
		// A second unbind finds target already null and throws, so each binding can be cleared
		// only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields after the activity is detached keeps it from holding views past
		// unbinding.
		target.txtCategoria = null;
		target.txtSubtipoOT = null;
		target.txtAviSituacion = null;
		target.txtDetector = null;
		target.txtDepartamento = null;
		target.txtResponsable = null;
		target.txtCoordinador = null;
		target.txtPrioridad = null;
		target.txtEstado = null;
		target.txtFechaPlanificacion = null;
		target.txtNroOt = null;
		target.txtAuditoria = null;
		target.txt_sistema_equipo = null;
		target.txtDescripcion = null;
		target.txt_title = null;
	}
}
