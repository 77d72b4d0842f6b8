create table if not exists relrelatorio (
  modulo varchar(10) not null,
  tiporelatorio varchar(1) not null,
  relatorio integer not null,
  descricao varchar(200),
  primary key (modulo, tiporelatorio, relatorio)
);

create table if not exists relarquivo (
  modulo varchar(10) not null,
  tiporelatorio varchar(1) not null,
  relatorio integer not null,
  arquivo integer not null,
  path varchar(255),
  rpt bytea,
  dataarquivo timestamp,
  primary key (modulo, tiporelatorio, relatorio, arquivo)
);

create table if not exists relrelatorioagrupar (
  modulo varchar(10) not null,
  tiporelatorio varchar(1) not null,
  relatorio integer not null,
  arquivo integer not null,
  sequencia integer not null,
  primary key (modulo, tiporelatorio, relatorio, arquivo, sequencia)
);
